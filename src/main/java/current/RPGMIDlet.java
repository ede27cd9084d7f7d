/*
 * The MIDlet entry point: the constructor stores itself in the static instance, through which
 * other classes reach party, inventory, catalog and store. party and inventory are not created in
 * this class.
 */
package current;

import javax.microedition.midlet.MIDlet;

import unnamed.TitleScreen;

public class RPGMIDlet extends MIDlet
{
    public static RPGMIDlet instance;
    public Party party;
    public Inventory inventory;
    public Catalog catalog = new Catalog();
    public Store store = new Store();
    private boolean started;

    public RPGMIDlet()
    {
        instance = this;
    }

    protected void startApp()
    {
        // startApp runs again after each pause; the title thread is started only once.
        if (this.started)
        {
            return;
        }
        this.started = true;
        new Thread(new TitleScreen()).start();
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        // Fading the music is all the shutdown work done here.
        unnamed.MapData.fadeMusic(false, 0);
    }
}
