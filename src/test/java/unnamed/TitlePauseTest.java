package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TitlePauseTest
{
    @Test
    void hiddenTitleShowsThePromptUntilAKey()
    {
        TitleScreen title = TitleScreenTest.toMenu();
        title.hideNotify();
        // the grey frame of the prompt over the centre of the screen
        Emu.waitFor(() -> Emu.pixel(40, 50) == 0x808080, 2000);
        assertTrue(title.paused);
        // the prompt drops keys that come and go during its sleep, so a key the menu ignores is held
        Emu.hold(Emu.LEFT, 300);
        Emu.waitFor(() -> !title.paused && Emu.pixel(40, 50) == 0x203060, 5000);
    }
}
