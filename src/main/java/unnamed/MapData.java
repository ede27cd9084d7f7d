/*
 * Reads one map from Game.instance.input in a fixed order: the header (title, string table,
 * animated tile rows, object type, size, exits, sound name), then the collision grid and three
 * tile layers, then a tag stream that builds events, pages and commands. The tag loop keeps the
 * last built event, page, command, route and goods in fields, so an object must be built by one
 * tag before a later tag adds it somewhere. Branching commands take their sub-lists from indexed
 * arrays filled by earlier tags. Static methods manage one music Player and one effect Player
 * shared by all maps, and loadCommonPage parses the same tag format from a resource into a
 * standalone page.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MapData
{
//Handle Map Scripts
private MapEvent currentEvent;

/**
 * Page being filled: tag -7 appends currentCommand to it and tag -5 appends it to currentEvent.
 */
private EventPage currentPage;
/**
 * Last command built by a command tag; tags -7, -13 to -15 and -24 to -29 add this same object to
 * a page or branch list, so each such tag refers to the command decoded just before it.
 */
private Component currentCommand;

//Route steps read for the next event page or command runner
private Vector pendingRoute;


//Command lists referenced by index from branching commands
private Vector[] successLists = new Vector[10];
/**
 * Each slot is created by a tag from -10 to -12 or -18 to -23, filled by the matching add tag, and
 * read by a later battle, condition, choice or mini-game command with the same index; slots run 0
 * to 9, and an index outside that range throws and ends loadEvents.
 */
private Vector[] failLists = new Vector[10];
/**
 * Read only by battle commands, as their escape branch.
 */
private Vector[] escapeLists = new Vector[10];
/**
 * choiceNLists[i] holds the commands for option N of the choice command that uses list index i.
 */
private Vector[] choice1Lists = new Vector[10];
private Vector[] choice2Lists = new Vector[10];
private Vector[] choice3Lists = new Vector[10];
private Vector[] choice4Lists = new Vector[10];
private Vector[] choice5Lists = new Vector[10];
private Vector[] choice6Lists = new Vector[10];
//Entries for the next shop command
private Vector pendingGoods = null;

/**
 * Taken from the constructor argument, not from the stream.
 */
int mapId;
// The object type (1-3) that the player and the events of this map start with
byte objectType;
byte[] eventBits;
public String title;
/**
 * Background music file name, read last in the header and played from /sound/ by playBgm.
 */
private String soundFile;
/**
 * Entries 0, 1 and 2 name the tileset images for the back, middle and front layers, loaded from
 * /images/ by loadTiles.
 */
private String[] stringTable;
/**
 * Map width and height in 24-pixel tiles.
 */
public int mapCols;
public int mapRows;
public int pixelWidth;
public int pixelHeight;
/**
 * Parallel arrays with one entry per exit: column, row and id; they stay null when the exit count
 * is zero.
 */
int[] exitCols;
int[] exitRows;
int[] exitIds;
/**
 * Read only when at least one exit exists; otherwise left at 0.
 */
int spawnX;
int spawnY;
TiledLayer layerBack;
TiledLayer layerMid;
TiledLayer layerFront;

/**
 * One row per animated tile; the constructor fills columns 0 to 4 and leaves 5 and 6 at zero, and
 * loadTiles passes column 0 to createAnimatedTile as the starting static tile.
 */
public short[][] animTilesBack, animTilesMid, animTilesFront;

/**
 * Indexed [row][col], one byte per cell, read before the tile layers.
 */
public byte[][] collision;
/**
 * Same shape as collision, allocated zeroed in loadTiles and not written in this class.
 */
public byte[][] occupied;

/**
 * MapEvent objects in the order their -2 tags appear.
 */
public Vector events = new Vector();

//Objects in map
public Vector objectsType1 = new Vector();
public Vector objectsType2 = new Vector();
public Vector objectsType3 = new Vector();

private Image tilesetBack, tilesetMid, tilesetFront;

/**
 * Shared by all maps; while it is non-null, playMusic only restarts it, and fadeMusic closes it
 * and sets it to null.
 */
public static Player music;

/**
 * At most one effect is held; playSound returns early until stopSound has closed and cleared it.
 */
private static Player sfx;

/**
 * Name of the last requested music, set even when nothing ends up playing.
 */
public static String lastSound;

/**
 * Set just before a new music player would be created and cleared to empty by fadeMusic.
 */
static String currentSound;

/**
 * Both cache the MapData Class object, used for getResourceAsStream.
 */
private static Class soundClass, textClass;


/**
 * Header reads depend on order; an exception midway is printed and loading goes on with loadTiles
 * and loadEvents at the current stream position, leaving later header fields at their defaults.
 * The stream is closed at the end, so each MapData consumes Game.instance.input completely.
 */
public MapData(int mapId)
{
	DataInputStream inStream = Game.instance.input;
	try
	{
		this.mapId = mapId;
		// Map Title
		this.title = inStream.readUTF();
		//Read String Table
		stringTable = new String[inStream.readInt()];
		for (int i = 0; i < stringTable.length; i++)
			stringTable[i] = inStream.readUTF();

		// The row count comes as a short, and each row reads five shorts.
		this.animTilesBack = new short[inStream.readShort()][7];
		for (int i = 0; i < this.animTilesBack.length; i++)
			for (int k = 0; k < 5; k++)
				this.animTilesBack[i][k] = inStream.readShort();
		this.animTilesMid = new short[inStream.readShort()][7];
		for (int i = 0; i < this.animTilesMid.length; i++)
			for (int k = 0; k < 5; k++)
				this.animTilesMid[i][k] = inStream.readShort();
		this.animTilesFront = new short[inStream.readShort()][7];
		for (int i = 0; i < this.animTilesFront.length; i++)
			for (int k = 0; k < 5; k++)
				this.animTilesFront[i][k] = inStream.readShort();

		this.objectType = inStream.readByte();
		// Map size in tiles
		this.mapCols = inStream.readInt();
		this.mapRows = inStream.readInt();
		// Unused value
		inStream.readInt();
		// Exit count; when it is zero or negative no exit arrays or spawn point are read, so the
		// sound name follows directly.
		int exitNum = inStream.readInt();

		if (exitNum > 0)
		{
			exitCols = new int[exitNum];
			exitRows = new int[exitNum];
			exitIds = new int[exitNum];

			for (int i = 0; i < exitNum; i++)
			{
				this.exitCols[i] = inStream.readInt();
				this.exitRows[i] = inStream.readInt();
				this.exitIds[i] = inStream.readInt();
			}

			spawnX = inStream.readInt();
			spawnY = inStream.readInt();
		}

		this.soundFile = inStream.readUTF();
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}

	// Called outside the try, so tiles and events are still attempted after a header failure.
	loadTiles(inStream);
	loadEvents(inStream);

	try
	{
		inStream.close();
	}
	catch (IOException e)
	{
		e.printStackTrace();
	}
}

public final void playBgm()
{
	// A loop count of -1 makes MMAPI loop the player until it is stopped.
	playMusic("/sound/", this.soundFile, -1);
}

/**
 * If a music player already exists it only restarts it, ignoring musicPath and musicFilename, so
 * changing tracks needs fadeMusic first to close and clear music. Otherwise it picks a MIME type
 * from the file extension, creates, realizes, prefetches and starts a player, then sets its volume
 * from Settings. Exceptions from creating or starting the player are caught and only print an
 * empty line.
 */
public static void playMusic(String musicPath, String musicFilename, int loops)
{
	lastSound = musicFilename;

	if (music != null)
	{
		try
		{
			// With music disabled the existing player is left as it is, though lastSound was
			// already updated.
			if (!Settings.musicEnabled)
			{
				return;
			}
			music.start();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
		return;
	}
	// A null or empty name does nothing, so a map without a sound leaves no music running.
	if ((musicFilename == null) || (musicFilename.equals("")))
	{
		return;
	}
	String soundType = null;
	// Text after the first dot: "town.mid" gives "mid" and "audio/midi"; "a.b.wav" gives "b.wav",
	// which matches no branch, so soundType stays null and Manager determines the type itself.
	String extension = musicFilename.substring(musicFilename.indexOf(".") + 1, musicFilename.length());
	if (extension.toLowerCase().equals("mid"))
	{
		soundType = "audio/midi";

	}
	else if (extension.toLowerCase().equals("wav"))
	{
		soundType = "audio/x-wav";

	}
	else if (extension.toLowerCase().equals(""))
	{
		soundType = "audio/mpeg";
	}

	currentSound = musicFilename;
	try
	{
		// Checked after currentSound is set, so with music off the name is recorded but no player
		// is made.
		if (!Settings.musicEnabled)
		{
			return;
		}

		Class localClass = soundClass;
		if (localClass == null)
			try
			{
				soundClass = localClass = Class.forName("unnamed.MapData");
			}
			catch (ClassNotFoundException localClassNotFoundException)
			{
				throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
			}

		// The resource path is musicPath plus the file name, for example "/sound/" + "town.mid".
		music = Manager.createPlayer(localClass.getResourceAsStream(musicPath + musicFilename), soundType);
		music.realize();
		music.setLoopCount(loops);
		music.prefetch();
		music.start();
		// Volume is applied only when the player is created; a player restarted by the early
		// branch keeps its previous level.
		VolumeControl volctrl = (VolumeControl) ((Controllable) music).getControl("VolumeControl");
		volctrl.setLevel(Settings.getVolume());
	}
	catch (IOException x)
	{
		System.out.println("");
	}
	catch (MediaException y)
	{
		System.out.println("");
	}
	catch (Exception y)
	{
		System.out.println("");
	}
}

/**
 * Pauses without closing or clearing music, so a later playMusic call resumes this same player.
 */
public static void stopMusic()
{
	if (music != null)
	{
		try
		{
			music.stop();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}
}

/**
 * With gradually true, lowers the level by level/seconds once per second, blocking the caller for
 * that many seconds; level 50 over 3 seconds steps by 16 to 34, 18 and 2. Then it stops, closes
 * and clears music so the next playMusic builds a new player.
 */
public static void fadeMusic(boolean gradually, int seconds)
{
	currentSound = "";
	if (music != null)
	{
		try
		{
			if (gradually)
			{
				VolumeControl volctrl = (VolumeControl) ((Controllable) music).getControl("VolumeControl");
				int vol = volctrl.getLevel();
				int step = vol / seconds;
				for (int i = 0; i < seconds; i++)
				{
					vol -= step;
					volctrl.setLevel(vol);
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception localException) {}
				}
			}
			music.stop();
			music.close();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
		// Cleared even when stop or close threw, so this player is never restarted.
		music = null;
	}
}

/**
 * Needs both music and sound settings on and no effect already held; the file is always loaded
 * from /sound/ with the same extension-to-MIME mapping as playMusic.
 */
public static void playSound(String soundFilename, int loops)
{
	if ((!Settings.musicEnabled) || (!Settings.soundEnabled) || (sfx != null))
	{
		return;
	}
	// Only the empty name is checked here; the name must not be null.
	if (soundFilename.equals(""))
	{
		return;
	}

	String mime = null;
	String extension = soundFilename.substring(soundFilename.indexOf(".") + 1, soundFilename.length());
	if (extension.toLowerCase().equals("mid"))
	{
		mime = "audio/midi";

	}
	else if (extension.toLowerCase().equals("wav"))
	{
		mime = "audio/x-wav";

	}
	else if (extension.toLowerCase().equals(""))
	{
		mime = "audio/mpeg";
	}

	try
	{
		Class localClass = soundClass;
		if (localClass == null)
			try
			{
				soundClass = localClass = Class.forName("unnamed.MapData");
			}
			catch (ClassNotFoundException localClassNotFoundException)
			{
				throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
			}

		// sfx is set as soon as the player exists; from then on playSound returns early until
		// stopSound clears it, even if a later step here throws.
		sfx = Manager.createPlayer(localClass.getResourceAsStream("/sound/" + soundFilename), mime);
		sfx.realize();
		sfx.setLoopCount(loops);
		sfx.prefetch();
		sfx.start();
		VolumeControl volctrl = (VolumeControl) ((Controllable) sfx).getControl("VolumeControl");
		volctrl.setLevel(Settings.getVolume());
	}
	catch (IOException x)
	{
		System.out.println("");
	}
	catch (MediaException y)
	{
		System.out.println("");
	}
	catch (Exception y)
	{
		y.printStackTrace();
		System.out.println("");
	}
}

/**
 * Waits waitMillis through TitleScreen.sleepMillis, letting the effect play that long, then stops,
 * closes and clears sfx so playSound can start another.
 */
public static void stopSound(int waitMillis)
{
	if (sfx != null)
	{
		try
		{
			TitleScreen.sleepMillis(waitMillis);
			sfx.stop();
			sfx.close();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
		sfx = null;
	}
}

/**
 * Needs the header read first: stringTable entries 0 to 2 name the tilesets, and mapCols and
 * mapRows size every layer and grid. Tiles are 24 by 24 pixels, so a 20 by 15 map is 480 by 360
 * pixels. After creating animated tiles it reads the collision grid, then the back, middle and
 * front layers in that order.
 */
private void loadTiles(DataInputStream inStream)
{
	try
	{
		this.tilesetBack = Game.instance.loadImage("/images/" + stringTable[0]);
		this.tilesetMid = Game.instance.loadImage("/images/" + stringTable[1]);
		this.tilesetFront = Game.instance.loadImage("/images/" + stringTable[2]);

		this.layerBack = new TiledLayer(this.mapCols, this.mapRows, this.tilesetBack, 24, 24);
		this.layerMid = new TiledLayer(this.mapCols, this.mapRows, this.tilesetMid, 24, 24);
		this.layerFront = new TiledLayer(this.mapCols, this.mapRows, this.tilesetFront, 24, 24);
		this.pixelWidth = (this.mapCols * 24);
		this.pixelHeight = (this.mapRows * 24);

		this.occupied = new byte[this.mapRows][this.mapCols];
		this.collision = new byte[this.mapRows][this.mapCols];

		// Animated tiles are created in row order, so row i becomes index -(i+1) in its layer, the
		// negative value that cell data uses to refer to it.
		for (int animTileIndex = 0; animTileIndex < this.animTilesBack.length; animTileIndex++)
		{
			this.layerBack.createAnimatedTile(this.animTilesBack[animTileIndex][0]);
		}
		for (int animTileIndex = 0; animTileIndex < this.animTilesMid.length; animTileIndex++)
		{
			this.layerMid.createAnimatedTile(this.animTilesMid[animTileIndex][0]);
		}
		for (int animTileIndex = 0; animTileIndex < this.animTilesFront.length; animTileIndex++)
		{
			this.layerFront.createAnimatedTile(this.animTilesFront[animTileIndex][0]);
		}

		// Collision bytes precede the layers in the stream, row by row with columns varying
		// fastest.
		for (int row = 0; row < this.mapRows; row++)
		{
			for (int col = 0; col < this.mapCols; col++)
			{
				this.collision[row][col] = inStream.readByte();
			}
		}

		loadLayer(this.mapCols, this.mapRows, inStream, this.layerBack);
		loadLayer(this.mapCols, this.mapRows, inStream, this.layerMid);
		loadLayer(this.mapCols, this.mapRows, inStream, this.layerFront);
	}
	catch (Exception e)
	{
		e.printStackTrace();
		System.out.println("");
	}
}

/**
 * Reads rows*cols shorts row by row and writes each to (col, row); any exception is swallowed,
 * leaving the stream wherever the failure happened and the remaining cells unset.
 */
private static void loadLayer(int cols, int rows, DataInputStream inStream, TiledLayer tLayer)
{
	try
	{
		for (int row = 0; row < rows; row++)
			for (int col = 0; col < cols; col++)
			{
				tLayer.setCell(col, row, inStream.readShort());
			}
	}
	catch (Exception localException) {}
}

/**
 * Files the character in the list matching its objectType; any other value is dropped.
 */
final void addObject(Character obj)
{
	switch (obj.objectType)
	{
	case 1:
		this.objectsType1.addElement(obj);
		break;
	case 2:
		this.objectsType2.addElement(obj);
		break;
	case 3:
		this.objectsType3.addElement(obj);
	}
}

/**
 * Bubble sort by ascending getY, in place; it stops once a pass swaps nothing, and equal Y values
 * keep their order since only strictly smaller values move up. Y values 30, 10, 20 become 10, 20,
 * 30 in the first pass, and the second pass finds no swap. Empty or single-element vectors are
 * left untouched.
 */
static void sortByY(Vector v)
{
	boolean swapped = true;
	for (int i = 0; (i < v.size() - 1) && (swapped); i++)
	{

		swapped = false;
		for (int k = 0; k < v.size() - i - 1; k++)
			if (((Character) v.elementAt(k + 1)).getY() < ((Character) v.elementAt(k)).getY())
			{
				Character t = (Character) v.elementAt(k);
				v.setElementAt(v.elementAt(k + 1), k);
				v.setElementAt(t, k + 1);
				swapped = true;
			}
	}
}

/**
 * Reads one tag byte at a time until available() reports nothing left. Tag -1 starts an event, -3
 * a page, -5 and -2 attach them, -6 and the positive tags build a command, and -7 or an indexed
 * add tag places it. Tags without a case are skipped without reading any data. Any exception ends
 * parsing and keeps the events already added.
 */
private void loadEvents(DataInputStream inStream)
{
	try
	{
		while (inStream.available() > 0)
		{
			byte tag = inStream.readByte();
			switch (tag)
			{
			case -1:
				currentEvent = new MapEvent(this);
				break;
			case -2:
				events.addElement(currentEvent);
				break;
			case -3:
				// 0 builds a page with no route; 1 hands it pendingRoute, so that route's -4 and
				// -8 tags must come first. Any other value leaves currentPage unchanged.
				byte withRoute = inStream.readByte();
				switch (withRoute)
				{
				case 0:
					currentPage = new EventPage(currentEvent, null);
					break;
				case 1:
					currentPage = new EventPage(currentEvent, pendingRoute);
				}
				break;
			case -4:
				pendingRoute = new Vector();
				break;
			case -5:
				currentEvent.pages.addElement(currentPage);
				break;
			case -6:
				// Types 0, 1 and 14 have their own classes; every other type goes to ScriptCommand
				// with the type passed in.
				byte commandType = inStream.readByte();
				switch (commandType)
				{
				case 0:
					currentCommand = new MapChangeCommand(inStream);
					break;
				case 1:
					currentCommand = new MessageBlock(inStream);
					break;
				case 14:
					currentCommand = new AnimationCommand(inStream);
					break;
				default:
					currentCommand = new ScriptCommand(inStream, commandType);
					break;
				}
				break;
			case -7:
				currentPage.commands.addElement(currentCommand);
				break;
			case -8:
				// Needs an earlier -4 tag, since pendingRoute starts null.
				pendingRoute.addElement(new RouteStep(inStream));
				break;
			case -9:
				pendingGoods = new Vector();
				break;
			case -10:
				this.successLists[inStream.readInt()] = new Vector();
				break;
			case -11:
				this.failLists[inStream.readInt()] = new Vector();
				break;
			case -12:
				this.escapeLists[inStream.readInt()] = new Vector();
				break;
			case -13:
				this.successLists[inStream.readInt()].addElement(currentCommand);
				break;
			case -14:
				this.failLists[inStream.readInt()].addElement(currentCommand);
				break;
			case -15:
				this.escapeLists[inStream.readInt()].addElement(currentCommand);
				break;
			case -16:
				// Tags -16 and -17 add catalog actors or items to pendingGoods for the next shop
				// command; a -9 tag must come before them.
				pendingGoods.addElement(RPGMIDlet.instance.catalog.getActor(inStream.readInt()));
				break;
			case -17:
				pendingGoods.addElement(RPGMIDlet.instance.catalog.getItem(inStream.readInt()));
				break;
			case -18:
				this.choice1Lists[inStream.readInt()] = new Vector();
				break;
			case -19:
				this.choice2Lists[inStream.readInt()] = new Vector();
				break;
			case -20:
				this.choice3Lists[inStream.readInt()] = new Vector();
				break;
			case -21:
				this.choice4Lists[inStream.readInt()] = new Vector();
				break;
			case -22:
				this.choice5Lists[inStream.readInt()] = new Vector();
				break;
			case -23:
				this.choice6Lists[inStream.readInt()] = new Vector();
				break;
			case -24:
				this.choice1Lists[inStream.readInt()].addElement(currentCommand);
				break;
			case -25:
				this.choice2Lists[inStream.readInt()].addElement(currentCommand);
				break;
			case -26:
				this.choice3Lists[inStream.readInt()].addElement(currentCommand);
				break;
			case -27:
				this.choice4Lists[inStream.readInt()].addElement(currentCommand);
				break;
			case -28:
				this.choice5Lists[inStream.readInt()].addElement(currentCommand);
				break;
			case -29:
				this.choice6Lists[inStream.readInt()].addElement(currentCommand);
				break;
			// Battle command: an id, then optionally a list index and three flags choosing whether
			// the success, fail and escape lists at that index become the victory, defeat and
			// escape branches. Success and fail slots are then cleared so the index can be reused;
			// the escape slot is kept.
			case 2:
				int battleId = inStream.readInt();
				boolean hasOutcomeLists = inStream.readBoolean();
				if (hasOutcomeLists)
				{
					Vector victoryList = null;
					Vector defeatList = null;
					Vector escapeList = null;
					int listIndex = inStream.readInt();
					if (inStream.readBoolean())
					{
						victoryList = this.successLists[listIndex];
					}
					if (inStream.readBoolean())
					{
						defeatList = this.failLists[listIndex];
					}
					if (inStream.readBoolean())
					{
						escapeList = this.escapeLists[listIndex];
					}
					currentCommand = new BattleCommand(new int[]
					{
							battleId
					}
					, victoryList, defeatList, escapeList);
					this.successLists[listIndex] = null;
					this.failLists[listIndex] = null;
				}
				else
				{
					currentCommand = new BattleCommand(new int[]
					{
							battleId
					}
					, null, null, null);
				}
				break;
			case 3:
				String[] selectText = new String[6];

				selectText[0] = inStream.readUTF();
				selectText[1] = inStream.readUTF();
				selectText[2] = inStream.readUTF();
				selectText[3] = inStream.readUTF();
				selectText[4] = inStream.readUTF();
				selectText[5] = inStream.readUTF();

				int columns = inStream.readInt();
				int rows = inStream.readInt();
				// pendingGoods is handed over as it stands and not reset here; the next -9 tag
				// replaces it.
				currentCommand = new ShopCommand(pendingGoods, selectText[0], selectText[1], selectText[2], selectText[3], selectText[4], selectText[5], columns, rows);
				break;
			case 11:
				int colorIndex = inStream.readInt();
				int fadeSteps = inStream.readInt();
				currentCommand = new FadeCommand(colorIndex, fadeSteps);
				break;
			case 9:
				// Uses pendingRoute from the last -4 tag, which is not reset afterwards.
				currentCommand = new CommandRunner(pendingRoute, inStream);
				break;
			// Choice command: list index, variable id, count, a name and value per choice, then
			// the soft key choice. The fall-through switch inserts lists from the highest option
			// down at position 0; a count of 3 inserts 3, then 2, then 1, giving [1, 2, 3]. A
			// count below 2 or above 6 adds no lists. All six slots at the index are cleared
			// afterwards.
			case 20:
				int listIndex = inStream.readInt();
				int variableId = inStream.readInt();
				int choiceCount = inStream.readInt();
				String[] choiceNames = new String[choiceCount];
				int[] choiceValues = new int[choiceCount];
				for (int i = 0; i < choiceCount; i++)
				{
					choiceNames[i] = inStream.readUTF();
					choiceValues[i] = inStream.readInt();
				}
				int softKeyChoice = inStream.readInt();
				Vector branchLists = new Vector();
				switch (choiceCount)
				{
				case 6:
					branchLists.insertElementAt(this.choice6Lists[listIndex], 0);
				case 5:
					branchLists.insertElementAt(this.choice5Lists[listIndex], 0);
				case 4:
					branchLists.insertElementAt(this.choice4Lists[listIndex], 0);
				case 3:
					branchLists.insertElementAt(this.choice3Lists[listIndex], 0);
				case 2:
					branchLists.insertElementAt(this.choice2Lists[listIndex], 0);
					branchLists.insertElementAt(this.choice1Lists[listIndex], 0);
				}
				currentCommand = new ChoiceCommand(variableId, branchLists, choiceNames, choiceValues, choiceCount, softKeyChoice);
				this.choice1Lists[listIndex] = null;
				this.choice2Lists[listIndex] = null;
				this.choice3Lists[listIndex] = null;
				this.choice4Lists[listIndex] = null;
				this.choice5Lists[listIndex] = null;
				this.choice6Lists[listIndex] = null;
				break;
			// Condition branch: a count, then per condition a type byte and its ints, stored as an
			// int array led by the type. Types 0, 1 and 2 take two ints, 5 takes one, 6 takes five
			// strings then one int, 8 takes three, and 7 and 9 give their own array length
			// including the type slot, so length 3 reads two ints. A type without a case adds a
			// null entry and reads nothing.
			case 38:
				byte conditionCount = inStream.readByte();
				Vector conditions = new Vector();
				String[] optionalStrings = null;
				for (int i = 0; i < conditionCount; i++)
				{
					int[] entry = null;
					byte conditionType = inStream.readByte();
					switch (conditionType)
					{
					case 0:
						entry = new int[3];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 1:
						entry = new int[3];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 2:
						entry = new int[3];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 5:
						entry = new int[2];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						break;
					case 6:
						// Each type 6 condition replaces optionalStrings, so only the last one's
						// strings reach the branch.
						optionalStrings = new String[5];
						for (int j = 0; j < 5; j++)
							optionalStrings[j] = inStream.readUTF();
						entry = new int[2];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						break;
					case 7:
					case 9:
						entry = new int[inStream.readInt()];
						entry[0] = conditionType;

						for (int j = 1; j < entry.length; j++)
						{
							entry[j] = inStream.readInt();
						}
						break;
					case 8:
						entry = new int[4];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						entry[3] = inStream.readInt();
						break;
					}
					conditions.addElement(entry);
				}
				int branchIndex = inStream.readInt();
				// The success and fail slots are not cleared here, so the index stays bound to
				// these lists.
				currentCommand = new ConditionBranch(conditions, optionalStrings, this.successLists[branchIndex], this.failLists[branchIndex]);
				break;
			case 48:
				int eventId = inStream.readInt();
				int frame = inStream.readInt();
				currentCommand = new ImageCommand(eventId, frame);
				break;
			case 49:
				currentCommand = new ScreenShake(inStream);
				break;
			case 51:
				// Receives the whole success and fail arrays rather than one slot and reads its
				// own data from the stream.
				currentCommand = new MiniGameCommand(inStream, this.successLists, this.failLists);
			}
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Parses resource /text/ce followed by num, for example /text/ce3, with the tag format of
 * loadEvents but for a single page: a byte and a short feed the EventPage constructor, then
 * command, route, goods and branch-list tags follow. Event and page tags are ignored. All working
 * state is local, so a loaded map is unaffected. Returns null if any read fails.
 */
public static EventPage loadCommonPage(int num)
{
	Component command = null;
	Vector route = null;
	Vector[] successLists = new Vector[10];
	Vector[] failLists = new Vector[10];
	Vector[] escapeLists = new Vector[10];
	Vector[] choice1Lists = new Vector[10];
	Vector[] choice2Lists = new Vector[10];
	Vector[] choice3Lists = new Vector[10];
	Vector[] choice4Lists = new Vector[10];
	Vector[] choice5Lists = new Vector[10];
	Vector[] choice6Lists = new Vector[10];
	Vector goods = null;
	Class localClass = textClass;
	if (localClass == null)
		try
		{
			textClass = localClass = Class.forName("unnamed.MapData");
		}
		catch (ClassNotFoundException localClassNotFoundException)
		{
			throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
		}
	DataInputStream inStream = new DataInputStream(localClass.getResourceAsStream("/text/ce" + num));

	try
	{
		EventPage page = new EventPage(inStream.readByte(), inStream.readShort());
		while (inStream.available() > 0)
		{
			byte tag = inStream.readByte();
			switch (tag)
			{
			case -4:
				route = new Vector();
				break;
			case -6:
				byte commandType = inStream.readByte();
				switch (commandType)
				{
				case 0:
					command = new MapChangeCommand(inStream);
					break;
				case 1:
					command = new MessageBlock(inStream);
					break;
				case 14:
					command = new AnimationCommand(inStream);
					break;
				default:
					command = new ScriptCommand(inStream, commandType);
					break;
				}
				break;
			case -7:
				page.commands.addElement(command);
				break;
			case -8:
				route.addElement(new RouteStep(inStream));
				break;
			case -9:
				goods = new Vector();
				break;
			case -10:
				successLists[inStream.readInt()] = new Vector();
				break;
			case -11:
				failLists[inStream.readInt()] = new Vector();
				break;
			case -12:
				escapeLists[inStream.readInt()] = new Vector();
				break;
			case -13:
				successLists[inStream.readInt()].addElement(command);
				break;
			case -14:
				failLists[inStream.readInt()].addElement(command);
				break;
			case -15:
				escapeLists[inStream.readInt()].addElement(command);
				break;
			case -16:
				goods.addElement(RPGMIDlet.instance.catalog.getActor(inStream.readInt()));
				break;
			case -17:
				goods.addElement(RPGMIDlet.instance.catalog.getItem(inStream.readInt()));
				break;
			case -18:
				choice1Lists[inStream.readInt()] = new Vector();
				break;
			case -19:
				choice2Lists[inStream.readInt()] = new Vector();
				break;
			case -20:
				choice3Lists[inStream.readInt()] = new Vector();
				break;
			case -21:
				choice4Lists[inStream.readInt()] = new Vector();
				break;
			case -22:
				choice5Lists[inStream.readInt()] = new Vector();
				break;
			case -23:
				choice6Lists[inStream.readInt()] = new Vector();
				break;
			case -24:
				choice1Lists[inStream.readInt()].addElement(command);
				break;
			case -25:
				choice2Lists[inStream.readInt()].addElement(command);
				break;
			case -26:
				choice3Lists[inStream.readInt()].addElement(command);
				break;
			case -27:
				choice4Lists[inStream.readInt()].addElement(command);
				break;
			case -28:
				choice5Lists[inStream.readInt()].addElement(command);
				break;
			case -29:
				choice6Lists[inStream.readInt()].addElement(command);
				break;
			// Used list slots are not cleared as in loadEvents; the local arrays are dropped when
			// the method returns.
			case 2:
				int battleId = inStream.readInt();
				boolean hasOutcomeLists = inStream.readBoolean();
				if (hasOutcomeLists)
				{
					Vector victoryList = null;
					Vector defeatList = null;
					Vector escapeList = null;
					int listIndex = inStream.readInt();
					if (inStream.readBoolean())
					{
						victoryList = successLists[listIndex];
					}
					if (inStream.readBoolean())
					{
						defeatList = failLists[listIndex];
					}
					if (inStream.readBoolean())
					{
						escapeList = escapeLists[listIndex];
					}
					command = new BattleCommand(new int[]
					{
							battleId
					}
					, victoryList, defeatList, escapeList);
				}
				else
				{
					command = new BattleCommand(new int[]
					{
							battleId
					}
					, null, null, null);
				}
				break;
			case 3:
				String[] selectText = new String[6];

				selectText[0] = inStream.readUTF();
				selectText[1] = inStream.readUTF();
				selectText[2] = inStream.readUTF();
				selectText[3] = inStream.readUTF();
				selectText[4] = inStream.readUTF();
				selectText[5] = inStream.readUTF();

				int columns = inStream.readInt();
				int rows = inStream.readInt();

				command = new ShopCommand(goods, selectText[0], selectText[1], selectText[2], selectText[3], selectText[4], selectText[5], columns, rows);
				break;
			case 11:
				int colorIndex = inStream.readInt();
				int fadeSteps = inStream.readInt();
				command = new FadeCommand(colorIndex, fadeSteps);
				break;
			case 9:
				command = new CommandRunner(route, inStream);
				break;
			case 20:
				int listIndex = inStream.readInt();
				int variableId = inStream.readInt();
				int choiceCount = inStream.readInt();
				String[] choiceNames = new String[choiceCount];
				int[] choiceValues = new int[choiceCount];
				for (int i = 0; i < choiceCount; i++)
				{
					choiceNames[i] = inStream.readUTF();
					choiceValues[i] = inStream.readInt();
				}
				int softKeyChoice = inStream.readInt();
				Vector branchLists = new Vector();
				switch (choiceCount)
				{
				case 6:
					branchLists.insertElementAt(choice6Lists[listIndex], 0);
				case 5:
					branchLists.insertElementAt(choice5Lists[listIndex], 0);
				case 4:
					branchLists.insertElementAt(choice4Lists[listIndex], 0);
				case 3:
					branchLists.insertElementAt(choice3Lists[listIndex], 0);
				case 2:
					branchLists.insertElementAt(choice2Lists[listIndex], 0);
					branchLists.insertElementAt(choice1Lists[listIndex], 0);
				}
				command = new ChoiceCommand(variableId, branchLists, choiceNames, choiceValues, choiceCount, softKeyChoice);
				break;
			case 38:
				byte conditionCount = inStream.readByte();
				Vector conditions = new Vector();
				String[] optionalStrings = null;
				for (int i = 0; i < conditionCount; i++)
				{
					int[] entry = null;
					byte conditionType = inStream.readByte();
					switch (conditionType)
					{
					case 0:
						entry = new int[3];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 1:
						entry = new int[3];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 2:
						entry = new int[3];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 5:
						entry = new int[2];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						break;
					case 6:
						optionalStrings = new String[5];
						for (int j = 0; j < 5; j++)
							optionalStrings[j] = inStream.readUTF();
						entry = new int[2];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						break;
					case 7:
					case 9:
						entry = new int[inStream.readInt()];
						entry[0] = conditionType;

						for (int j = 1; j < entry.length; j++)
							entry[j] = inStream.readInt();
						break;
					case 8:
						entry = new int[4];
						entry[0] = conditionType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						entry[3] = inStream.readInt();
						break;
					}
					conditions.addElement(entry);
				}
				int branchIndex = inStream.readInt();
				command = new ConditionBranch(conditions, optionalStrings, successLists[branchIndex], failLists[branchIndex]);
				break;
			case 48:
				int eventId = inStream.readInt();
				int frame = inStream.readInt();
				command = new ImageCommand(eventId, frame);
				break;
			case 49:
				command = new ScreenShake(inStream);
				break;
			case 51:
				command = new MiniGameCommand(inStream, successLists, failLists);
			}
		}
		// Closed only on success; the page holds every command added by -7 tags.
		inStream.close();
		return page;
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
	return null;
}
}
