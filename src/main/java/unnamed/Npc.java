package unnamed;

/** The sprite of a map event: drawn with the player's draw list of its map, it fills its tile (see MapObject). */
public class Npc extends MapObject
{
    Npc(MapData map)
    {
        super(map);
        objectType = map.objectType;
        map.addObject(this);
    }
}
