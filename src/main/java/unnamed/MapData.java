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
private Effect currentItem;

private EventPage currentScript;
private Component currentCommand;

//Arguments read for the next event page or command runner
private Vector tmpList;


//Command lists referenced by index from branching commands
private Vector[] listsA = new Vector[10];
private Vector[] listsB = new Vector[10];
private Vector[] listsC = new Vector[10];
private Vector[] listsD = new Vector[10];
private Vector[] listsE = new Vector[10];
private Vector[] listsF = new Vector[10];
private Vector[] listsG = new Vector[10];
private Vector[] listsH = new Vector[10];
private Vector[] listsI = new Vector[10];
//Entries for the next selection command
private Vector pendingList = null;

int level;
// Flags
byte flags;
byte[] extraBytes;
public String title;
private String soundFile;
private String[] stringTable;
public int mapCols;
public int mapRows;
public int pixelWidth;
public int pixelHeight;
int[] exitCols;
int[] exitRows;
int[] exitIds;
int spawnX;
int spawnY;
TiledLayer layerBack;
TiledLayer layerMid;
TiledLayer layerFront;

public short[][] animTilesBack, animTilesMid, animTilesFront;

public byte[][] collision;
public byte[][] attributes;

public Vector groups = new Vector();

//Objects in map
public Vector objectsType1 = new Vector();
public Vector objectsType2 = new Vector();
public Vector objectsType3 = new Vector();

private Image tilesetBack, tilesetMid, tilesetFront;

public static Player music;

private static Player sfx;

public static String lastSound;

static String currentSound;

private static Class soundClass, textClass;


public MapData(int lvl)
{
	Vector vector = new Vector();
	byte[] TempBytes = {};
	// PNG IEND chunk trailer, unused
	byte[] endChunk = new byte[12];
	endChunk[4] = 73;
	endChunk[5] = 69;
	endChunk[6] = 78;
	endChunk[7] = 68;
	endChunk[8] = -82;
	endChunk[9] = 66;
	endChunk[10] = 96;
	endChunk[11] = -126;

	DataInputStream inStream = Game.instance.input;
	try
	{
		this.level = lvl;
		// Map Title
		this.title = inStream.readUTF();
		//Read String Table
		stringTable = new String[inStream.readInt()];
		for (int i = 0; i < stringTable.length; i++)
			stringTable[i] = inStream.readUTF();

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

		this.flags = inStream.readByte();
		// Map size in tiles
		this.mapCols = inStream.readInt();
		this.mapRows = inStream.readInt();
		// Unused value
		inStream.readInt();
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
	playMusic("/sound/", this.soundFile, -1);
}

public static void playMusic(String musicPath, String musicFilename, int loops)
{
	lastSound = musicFilename;

	if (music != null)
	{
		try
		{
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
	if ((musicFilename == null) || (musicFilename.equals("")))
	{
		return;
	}
	String soundType = null;
	String subString = musicFilename.substring(musicFilename.indexOf(".") + 1, musicFilename.length());
	if (subString.toLowerCase().equals("mid"))
	{
		soundType = "audio/midi";

	}
	else if (subString.toLowerCase().equals("wav"))
	{
		soundType = "audio/x-wav";

	}
	else if (subString.toLowerCase().equals(""))
	{
		soundType = "audio/mpeg";
	}

	currentSound = musicFilename;
	try
	{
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

		music = Manager.createPlayer(localClass.getResourceAsStream(musicPath + musicFilename), soundType);
		music.realize();
		music.setLoopCount(loops);
		music.prefetch();
		music.start();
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

public static void fadeMusic(boolean flag, int loops)
{
	currentSound = "";
	if (music != null)
	{
		try
		{
			if (flag)
			{
				VolumeControl volctrl = (VolumeControl) ((Controllable) music).getControl("VolumeControl");
				int vol = volctrl.getLevel();
				int fade = vol / loops;
				for (int i = 0; i < loops; i++)
				{
					vol -= fade;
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
		music = null;
	}
}

public static void playSound(String soundFilename, int loops)
{
	if ((!Settings.musicEnabled) || (!Settings.soundEnabled) || (sfx != null))
	{
		return;
	}
	if (soundFilename.equals(""))
	{
		return;
	}

	String mime = null;
	String subString = soundFilename.substring(soundFilename.indexOf(".") + 1, soundFilename.length());
	if (subString.toLowerCase().equals("mid"))
	{
		mime = "audio/midi";

	}
	else if (subString.toLowerCase().equals("wav"))
	{
		mime = "audio/x-wav";

	}
	else if (subString.toLowerCase().equals(""))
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

		this.attributes = new byte[this.mapRows][this.mapCols];
		this.collision = new byte[this.mapRows][this.mapCols];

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

private static void loadLayer(int l, int w, DataInputStream inStream, TiledLayer tLayer)
{
	try
	{
		for (int row = 0; row < w; row++)
			for (int col = 0; col < l; col++)
			{
				tLayer.setCell(col, row, inStream.readShort());
			}
	}
	catch (Exception localException) {}
}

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

static void sortByY(Vector v)
{
	boolean flag = true;
	for (int i = 0; (i < v.size() - 1) && (flag); i++)
	{

		flag = false;
		for (int k = 0; k < v.size() - i - 1; k++)
			if (((Character) v.elementAt(k + 1)).getY() < ((Character) v.elementAt(k)).getY())
			{
				Character t = (Character) v.elementAt(k);
				v.setElementAt(v.elementAt(k + 1), k);
				v.setElementAt(t, k + 1);
				flag = true;
			}
	}
}

private void loadEvents(DataInputStream inStream)
{
	try
	{
		while (inStream.available() > 0)
		{
			byte flagCount = inStream.readByte();
			switch (flagCount)
			{
			case -1:
				currentItem = new Effect(this);
				break;
			case -2:
				groups.addElement(currentItem);
				break;
			case -3:
				byte tempByte = inStream.readByte();
				switch (tempByte)
				{
				case 0:
					currentScript = new EventPage(currentItem, null);
					break;
				case 1:
					currentScript = new EventPage(currentItem, tmpList);
				}
				break;
			case -4:
				tmpList = new Vector();
				break;
			case -5:
				currentItem.actors.addElement(currentScript);
				break;
			case -6:
				byte tempByte1 = inStream.readByte();
				switch (tempByte1)
				{
				case 0:
					currentCommand = new EntityInfo(inStream);
					break;
				case 1:
					currentCommand = new MessageBlock(inStream);
					break;
				case 14:
					currentCommand = new MoveSpriteAction(inStream);
					break;
				default:
					currentCommand = new ScriptCommand(inStream, tempByte1);
					break;
				}
				break;
			case -7:
				currentScript.commands.addElement(currentCommand);
				break;
			case -8:
				tmpList.addElement(new Command(inStream));
				break;
			case -9:
				pendingList = new Vector();
				break;
			case -10:
				int mi = inStream.readInt();
				this.listsA[mi] = new Vector();
				break;
			case -11:
				this.listsB[inStream.readInt()] = new Vector();
				break;
			case -12:
				this.listsC[inStream.readInt()] = new Vector();
				break;
			case -13:
				this.listsA[inStream.readInt()].addElement(currentCommand);
				break;
			case -14:
				this.listsB[inStream.readInt()].addElement(currentCommand);
				break;
			case -15:
				this.listsC[inStream.readInt()].addElement(currentCommand);
				break;
			case -16:
				pendingList.addElement(RPGMIDlet.instance.gameData.getActor(inStream.readInt()));
				break;
			case -17:
				pendingList.addElement(RPGMIDlet.instance.gameData.getItem(inStream.readInt()));
				break;
			case -18:
				this.listsD[inStream.readInt()] = new Vector();
				break;
			case -19:
				this.listsE[inStream.readInt()] = new Vector();
				break;
			case -20:
				this.listsF[inStream.readInt()] = new Vector();
				break;
			case -21:
				this.listsG[inStream.readInt()] = new Vector();
				break;
			case -22:
				this.listsH[inStream.readInt()] = new Vector();
				break;
			case -23:
				this.listsI[inStream.readInt()] = new Vector();
				break;
			case -24:
				this.listsD[inStream.readInt()].addElement(currentCommand);
				break;
			case -25:
				this.listsE[inStream.readInt()].addElement(currentCommand);
				break;
			case -26:
				this.listsF[inStream.readInt()].addElement(currentCommand);
				break;
			case -27:
				this.listsG[inStream.readInt()].addElement(currentCommand);
				break;
			case -28:
				this.listsH[inStream.readInt()].addElement(currentCommand);
				break;
			case -29:
				this.listsI[inStream.readInt()].addElement(currentCommand);
				break;
			case 2:
				int selectCommand = inStream.readInt();
				boolean randomChoice = inStream.readBoolean();
				if (randomChoice)
				{
					Vector firstList = null;
					Vector secondList = null;
					Vector thirdList = null;
					int pendingListNum = inStream.readInt();
					if (inStream.readBoolean())
					{
						firstList = this.listsA[pendingListNum];
					}
					if (inStream.readBoolean())
					{
						secondList = this.listsB[pendingListNum];
					}
					if (inStream.readBoolean())
					{
						thirdList = this.listsC[pendingListNum];
					}
					currentCommand = new BattleCommand(new int[]
					{
							selectCommand
					}
					, firstList, secondList, thirdList);
					this.listsA[pendingListNum] = null;
					this.listsB[pendingListNum] = null;
				}
				else
				{
					currentCommand = new BattleCommand(new int[]
					{
							selectCommand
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

				int picindex = inStream.readInt();
				int value = inStream.readInt();
				currentCommand = new SelectionCommand(pendingList, selectText[0], selectText[1], selectText[2], selectText[3], selectText[4], selectText[5], picindex, value);
				break;
			case 11:
				int cindex = inStream.readInt();
				int fade = inStream.readInt();
				currentCommand = new FadeCommand(cindex, fade);
				break;
			case 9:
				currentCommand = new CommandRunner(tmpList, inStream);
				break;
			case 20:
				int listIndex = inStream.readInt();
				int branchId = inStream.readInt();
				int numCond = inStream.readInt();
				String[] flagNames = new String[numCond];
				int[] flagValues = new int[numCond];
				for (int i = 0; i < numCond; i++)
				{
					flagNames[i] = inStream.readUTF();
					flagValues[i] = inStream.readInt();
				}
				int advOver = inStream.readInt();
				Vector branchLists = new Vector();
				switch (numCond)
				{
				case 6:
					branchLists.insertElementAt(this.listsI[listIndex], 0);
				case 5:
					branchLists.insertElementAt(this.listsH[listIndex], 0);
				case 4:
					branchLists.insertElementAt(this.listsG[listIndex], 0);
				case 3:
					branchLists.insertElementAt(this.listsF[listIndex], 0);
				case 2:
					branchLists.insertElementAt(this.listsE[listIndex], 0);
					branchLists.insertElementAt(this.listsD[listIndex], 0);
				}
				currentCommand = new ConditionCommand(branchId, branchLists, flagNames, flagValues, numCond, advOver);
				this.listsD[listIndex] = null;
				this.listsE[listIndex] = null;
				this.listsF[listIndex] = null;
				this.listsG[listIndex] = null;
				this.listsH[listIndex] = null;
				this.listsI[listIndex] = null;
				break;
			case 38:
				byte pendingListSize = inStream.readByte();
				Vector conditions = new Vector();
				String[] optionalStrings = null;
				for (int i = 0; i < pendingListSize; i++)
				{
					int[] entry = null;
					byte dataType = inStream.readByte();
					switch (dataType)
					{
					case 0:
						entry = new int[3];
						entry[0] = dataType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 1:
						entry = new int[3];
						entry[0] = dataType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 2:
						entry = new int[3];
						entry[0] = dataType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 5:
						entry = new int[2];
						entry[0] = dataType;
						entry[1] = inStream.readInt();
						break;
					case 6:
						optionalStrings = new String[5];
						for (int j = 0; j < 5; j++)
							optionalStrings[j] = inStream.readUTF();
						entry = new int[2];
						entry[0] = dataType;
						entry[1] = inStream.readInt();
						break;
					case 7:
					case 9:
						entry = new int[inStream.readInt()];
						entry[0] = dataType;

						for (int j = 1; j < entry.length; j++)
						{
							entry[j] = inStream.readInt();
						}
						break;
					case 8:
						entry = new int[4];
						entry[0] = dataType;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						entry[3] = inStream.readInt();
						break;
					}
					conditions.addElement(entry);
				}
				int branchIndex = inStream.readInt();
				currentCommand = new ConditionBranch(conditions, optionalStrings, this.listsA[branchIndex], this.listsB[branchIndex]);
				break;
			case 48:
				int imageId = inStream.readInt();
				int imageValue = inStream.readInt();
				currentCommand = new ImageCommand(imageId, imageValue);
				break;
			case 49:
				currentCommand = new ScreenShake(inStream);
				break;
			case 51:
				currentCommand = new CutsceneCommand(inStream, this.listsA, this.listsB);
			}
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

public static EventPage loadMap(int num)
{
	Component command = null;
	Vector argList = null;
	Vector[] listsA = new Vector[10];
	Vector[] listsB = new Vector[10];
	Vector[] listsC = new Vector[10];
	Vector[] listsD = new Vector[10];
	Vector[] listsE = new Vector[10];
	Vector[] listsF = new Vector[10];
	Vector[] listsG = new Vector[10];
	Vector[] listsH = new Vector[10];
	Vector[] listsI = new Vector[10];
	Vector entries = null;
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
			byte flagCount = inStream.readByte();
			switch (flagCount)
			{
			case -4:
				argList = new Vector();
				break;
			case -6:
				byte tempByte1 = inStream.readByte();
				switch (tempByte1)
				{
				case 0:
					command = new EntityInfo(inStream);
					break;
				case 1:
					command = new MessageBlock(inStream);
					break;
				case 14:
					command = new MoveSpriteAction(inStream);
					break;
				default:
					command = new ScriptCommand(inStream, tempByte1);
					break;
				}
				break;
			case -7:
				page.commands.addElement(command);
				break;
			case -8:
				argList.addElement(new Command(inStream));
				break;
			case -9:
				entries = new Vector();
				break;
			case -10:
				listsA[inStream.readInt()] = new Vector();
				break;
			case -11:
				listsB[inStream.readInt()] = new Vector();
				break;
			case -12:
				listsC[inStream.readInt()] = new Vector();
				break;
			case -13:
				listsA[inStream.readInt()].addElement(command);
				break;
			case -14:
				listsB[inStream.readInt()].addElement(command);
				break;
			case -15:
				listsC[inStream.readInt()].addElement(command);
				break;
			case -16:
				entries.addElement(RPGMIDlet.instance.gameData.getActor(inStream.readInt()));
				break;
			case -17:
				entries.addElement(RPGMIDlet.instance.gameData.getItem(inStream.readInt()));
				break;
			case -18:
				listsD[inStream.readInt()] = new Vector();
				break;
			case -19:
				listsE[inStream.readInt()] = new Vector();
				break;
			case -20:
				listsF[inStream.readInt()] = new Vector();
				break;
			case -21:
				listsG[inStream.readInt()] = new Vector();
				break;
			case -22:
				listsH[inStream.readInt()] = new Vector();
				break;
			case -23:
				listsI[inStream.readInt()] = new Vector();
				break;
			case -24:
				listsD[inStream.readInt()].addElement(command);
				break;
			case -25:
				listsE[inStream.readInt()].addElement(command);
				break;
			case -26:
				listsF[inStream.readInt()].addElement(command);
				break;
			case -27:
				listsG[inStream.readInt()].addElement(command);
				break;
			case -28:
				listsH[inStream.readInt()].addElement(command);
				break;
			case -29:
				listsI[inStream.readInt()].addElement(command);
				break;
			case 2:
				int selectCommand = inStream.readInt();
				boolean randomChoice = inStream.readBoolean();
				if (randomChoice)
				{
					Vector firstList = null;
					Vector secondList = null;
					Vector thirdList = null;
					int pendingListNum = inStream.readInt();
					if (inStream.readBoolean())
					{
						firstList = listsA[pendingListNum];
					}
					if (inStream.readBoolean())
					{
						secondList = listsB[pendingListNum];
					}
					if (inStream.readBoolean())
					{
						thirdList = listsC[pendingListNum];
					}
					command = new BattleCommand(new int[]
					{
							selectCommand
					}
					, firstList, secondList, thirdList);
				}
				else
				{
					command = new BattleCommand(new int[]
					{
							selectCommand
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

				int picindex = inStream.readInt();
				int value = inStream.readInt();

				command = new SelectionCommand(entries, selectText[0], selectText[1], selectText[2], selectText[3], selectText[4], selectText[5], picindex, value);
				break;
			case 11:
				int cindex = inStream.readInt();
				int fade = inStream.readInt();
				command = new FadeCommand(cindex, fade);
				break;
			case 9:
				command = new CommandRunner(argList, inStream);
				break;
			case 20:
				int listIndex = inStream.readInt();
				int branchId = inStream.readInt();
				int numCond = inStream.readInt();
				String[] flagNames = new String[numCond];
				int[] flagValues = new int[numCond];
				for (int i = 0; i < numCond; i++)
				{
					flagNames[i] = inStream.readUTF();
					flagValues[i] = inStream.readInt();
				}
				int advOver = inStream.readInt();
				Vector branchLists = new Vector();
				switch (numCond)
				{
				case 6:
					branchLists.insertElementAt(listsI[listIndex], 0);
				case 5:
					branchLists.insertElementAt(listsH[listIndex], 0);
				case 4:
					branchLists.insertElementAt(listsG[listIndex], 0);
				case 3:
					branchLists.insertElementAt(listsF[listIndex], 0);
				case 2:
					branchLists.insertElementAt(listsE[listIndex], 0);
					branchLists.insertElementAt(listsD[listIndex], 0);
				}
				command = new ConditionCommand(branchId, branchLists, flagNames, flagValues, numCond, advOver);
				break;
			case 38:
				byte pendingListSize = inStream.readByte();
				Vector conditions = new Vector();
				String[] optionalStrings = null;
				for (int i = 0; i < pendingListSize; i++)
				{
					int[] entry = null;
					byte datatype = inStream.readByte();
					switch (datatype)
					{
					case 0:
						entry = new int[3];
						entry[0] = datatype;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 1:
						entry = new int[3];
						entry[0] = datatype;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 2:
						entry = new int[3];
						entry[0] = datatype;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						break;
					case 5:
						entry = new int[2];
						entry[0] = datatype;
						entry[1] = inStream.readInt();
						break;
					case 6:
						optionalStrings = new String[5];
						for (int j = 0; j < 5; j++)
							optionalStrings[j] = inStream.readUTF();
						entry = new int[2];
						entry[0] = datatype;
						entry[1] = inStream.readInt();
						break;
					case 7:
					case 9:
						entry = new int[inStream.readInt()];
						entry[0] = datatype;

						for (int j = 1; j < entry.length; j++)
							entry[j] = inStream.readInt();
						break;
					case 8:
						entry = new int[4];
						entry[0] = datatype;
						entry[1] = inStream.readInt();
						entry[2] = inStream.readInt();
						entry[3] = inStream.readInt();
						break;
					}
					conditions.addElement(entry);
				}
				int branchIndex = inStream.readInt();
				command = new ConditionBranch(conditions, optionalStrings, listsA[branchIndex], listsB[branchIndex]);
				break;
			case 48:
				int imageId = inStream.readInt();
				int imageValue = inStream.readInt();
				command = new ImageCommand(imageId, imageValue);
				break;
			case 49:
				command = new ScreenShake(inStream);
				break;
			case 51:
				command = new CutsceneCommand(inStream, listsA, listsB);
			}
		}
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
