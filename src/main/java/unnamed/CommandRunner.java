/*
 * Runs a list of route steps on one map object, either the player or the event whose id was read
 * from the stream, and blocks the calling thread until every step is done. trigger finds the
 * object. executeCommands frees its tile, then applies each step's move, turn, wait or setting
 * change, repainting and pausing 30 ms after each one, and finally places the object on the tile
 * it ended on. Moves finish synchronously: a start call that succeeds is followed by a step loop
 * that repaints until the object's moving flag clears.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

//////////////////////////////////////////////////////////////////////////////

public final class CommandRunner extends Component {

	/**
	 * -1 means the player; any other value is matched against map event ids.
	 */
	private int eventId;
	/**
	 * Passed to every start-move call.
	 */
	private boolean invert;
    private Vector commands;

	CommandRunner (Vector commands,DataInputStream input) {
        this.type = 9;
        this.commands = commands;

		try	{
			// Stream layout: the event id as an int, a boolean that is read and dropped, then the
			// invert flag.
			this.eventId = input.readInt();
            input.readBoolean();
            this.invert = input.readBoolean();
		} catch (IOException e) {e.printStackTrace();}
	}

	final void trigger () {
        // The -1 test sits inside the loop, so with an empty event list no commands run, even for
        // the player. Only the first event with a matching id is used, and one whose sprite has no
        // image runs nothing.
        for (int i = 0;i < Game.instance.map.events.size();i++) {
            MapEvent event = (MapEvent)Game.instance.map.events.elementAt(i);
            if (eventId == -1) {
				// -1 targets the player
				executeCommands (Game.instance.player, commands);
                break;
            } else if (event.id == eventId) {
                if (event.sprite.image != null) {
                    executeCommands (event.sprite, commands);
                }
                break;
            }
        }
	}

	private void executeCommands (MapObject m, Vector commands) {
        // free the tile the object stands on
        m.map.occupied[m.tileY][m.tileX] = 0;

		for (int i = 0;i < commands.size();i++) {
			RouteStep c = (RouteStep)commands.elementAt(i);
    	    switch (c.code) {
			case 0:
				if (m.startMoveUp(invert)) {
					finishMoveUp(m);
				}
				break;
			case 1:
				if (m.startMoveDown(invert)) {
					finishMoveDown(m);
				}
				break;
			case 2:
				if (m.startMoveLeft(invert)) {
					finishMoveLeft(m);
				}
				break;
			case 3:
                if (m.startMoveRight(invert)) {
					finishMoveRight(m);
                }
				break;
			case 4: // random direction
                // nextInt() % 10 lies in -9..9. Only 0, 3, 6 and 9 match a case in
                // executeDirectional, so most values leave the object where it is.
                executeDirectional (m, MapObject.random.nextInt() % 10);
				break;
			case 5:
				if (m instanceof Npc) {
                    // Steps one tile toward the player, closing the row gap before the column gap.
                    // Nothing moves when the player shares the tile or when the object is not an
                    // Npc.
                    if (Game.instance.player.tileY < m.tileY) {
						if (m.startMoveUp(invert)) {
	                        // loop
							finishMoveUp(m);
						}
                    } else if (Game.instance.player.tileY > m.tileY) {
						if (m.startMoveDown(invert)) {
	                        // loop
							finishMoveDown(m);
						}
                    } else if (Game.instance.player.tileX < m.tileX) {
						if (m.startMoveLeft(invert)) {
	                        // loop
							finishMoveLeft(m);
						}
                    } else if (Game.instance.player.tileX > m.tileX) {
						if (m.startMoveRight(invert)) {
	                        // loop
							finishMoveRight(m);
						}
                    }
				}
				break;
			case 6:
				if (m instanceof Npc) {
                    if (Game.instance.player.tileY >= m.tileY) {
						if (m.startMoveUp(invert)) {
	                        // loop
							finishMoveUp(m);
						}
                    } else if (Game.instance.player.tileY <= m.tileY) {
						if (m.startMoveDown(invert)) {
	                        // loop
							finishMoveDown(m);
						}
                    } else if (Game.instance.player.tileX >= m.tileX) {
						if (m.startMoveLeft(invert)) {
	                        // loop
							finishMoveLeft(m);
						}
                    } else if (Game.instance.player.tileX <= m.tileX) {
						if (m.startMoveRight(invert)) {
	                        // loop
							finishMoveRight(m);
						}
                    }
				}
				break;
			case 7:
                // Moves by executeDirectional's direction table, using facing as the code.
                executeDirectional (m, m.facing);
				break;
			case 8:
                // Direction is locked while moving. This table maps 0 to up, 3 to down, 6 to right
                // and 9 to left, unlike executeDirectional.
                m.directionLocked = true;
                {
	                byte b = m.facing;
					switch (b) {
					case 0:
						if (m.startMoveUp(invert)) {
							finishMoveUp(m);
						}
						break;
					case 3:
						if (m.startMoveDown(invert)) {
							finishMoveDown(m);
						}
						break;
					case 6:
						if (m.startMoveRight(invert)) {
							finishMoveRight(m);
						}
						break;
					case 9:
						if (m.startMoveLeft(invert)) {
							finishMoveLeft(m);
						}
						break;
					default:
						break;
					}
                }
                m.directionLocked = false;
				break;
			case 9:
				// The third moveTo argument is true only when the runner drives the player.
				if (eventId == -1) {
	                m.moveTo(c.arg1, c.arg2, true);
				} else {
	                m.moveTo(c.arg1, c.arg2, false);
				}
				break;
			case 10: // wait
				try {
					// An interruption just ends the wait early.
					Thread.sleep(c.delay);
				} catch (Exception e) {
				}
				break;
			case 11:
				m.turnUp();
				break;
			case 12:
				m.turnDown();
				break;
			case 13:
				m.turnLeft();
				break;
			case 14:
				m.turnRight();
				break;
			case 15:
				m.setSpeed(c.arg1);
				break;
			case 16:
				m.setFrequency(c.arg1);
				break;
			}
	        // Every step, including unknown codes, repaints and pauses 30 ms.
	        Game.instance.repaintScene();
            TitleScreen.sleepMillis(30);
		}

        m.placeAt (m.tileX, m.tileY);
	}

    /**
     * Blocks until the move completes, repainting after each step; the other three finishers work
     * the same way.
     */
    private static void finishMoveUp (MapObject m) {
        while (m.movingUp) {
	        m.stepUp();
        	Game.instance.repaintScene();
        }
    }

    private static void finishMoveDown(MapObject m) {
        while (m.movingDown) {
			m.stepDown();
	        Game.instance.repaintScene();
        }
    }

    private static void finishMoveLeft(MapObject m) {
        while (m.movingLeft) {
			m.stepLeft();
	        Game.instance.repaintScene();
        }
    }

    private static void finishMoveRight(MapObject m) {
        while (m.movingRight) {
			m.stepRight();
	        Game.instance.repaintScene();
        }
    }

    private void executeDirectional(MapObject m, int direction) {
        // Direction stays locked for the move. Codes 0, 3, 6 and 9 map to down, up, left and
        // right; any other code does nothing.
        m.directionLocked = true;

        switch (direction) {
        case 0:
            if (m.startMoveDown(invert)) {
				finishMoveDown(m);
            }
            break;
        case 3:
            if (m.startMoveUp(invert)) {
				finishMoveUp(m);
            }
            break;
        case 6:
            if (m.startMoveLeft(invert)) {
				finishMoveLeft(m);
            }
            break;
        case 9:
            if (m.startMoveRight(invert)) {
				finishMoveRight(m);
            }
            break;
        }
        m.directionLocked = false;
    }
}

//////////////////////////////////////////////////////////////////////////////
