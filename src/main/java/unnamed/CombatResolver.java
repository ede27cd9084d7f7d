/*
 * Resolves one combat action between two Combatant objects, and also handles level growth and
 * first-strike rolls. resolveHit decides hit, critical and the HP change for the attacker's action
 * type: 0 weighs attack against defense, 1 uses a skill, 2 uses an item. It stores the outcome in
 * instance fields that getDamage, isCritical and isHit read back, so each call overwrites the
 * previous result. resolveAttack then removes and inflicts status effects on the defender, taking
 * skill and item data from the shared Battle.state selection. Every roll comes from the shared
 * Character.random, and the top 16 bits are taken so the value is non-negative before the modulo.
 */
package unnamed;

import current.CharacterData;
import current.Equipment;
import current.SkillData;
import current.LevelTable;
import current.RPGMIDlet;
import current.ItemData;
import current.StatusEffect;

import java.util.Vector;

/**
 * Instance fields hold only the last resolveHit outcome; the static methods keep no per-call state
 * apart from skipTurn.
 */
public final class CombatResolver {
    /**
     * HP taken from the defender by the last resolveHit: negative for heals, and 0 after a miss or
     * a caught exception.
     */
    private int damage;
    private boolean critical = false;
    private boolean hit = false;
    /**
     * Cleared to false at the start of each resolveAttack call.
     */
    public static boolean skipTurn = false;

    // -----------------------------------------------------------------------
    // resolveHit — decide hit/miss, then compute critical and damage
    // -----------------------------------------------------------------------
    public final void resolveHit(Combatant attacker, Combatant defender) {
        System.out.println(attacker.data.name + "\u044e\u9611 " + defender.data.name);

        // Results are reset first, so a miss or an early return leaves hit false, critical false
        // and damage 0 rather than the previous call's values.
        this.hit = false;
        this.critical = false;
        this.damage = 0;

        byte actionType = attacker.actionType;

        // nextInt()>>>16 is 0..65535, so this roll is 1..100; a roll at or below a percentage
        // succeeds.
        int hitRand = (Character.random.nextInt() >>> 16) % 100 + 1;
        int hitChance = 0;

        System.out.println(">\u33d1\u3044\u8f85\u7ff4\ue4cd" + hitRand);

        // A disabled defender is hit automatically by a type 0 attack and by a skill with
        // non-negative power.
        boolean defenderDisabled = StatusEffect.isDisabled(defender.effects);

        boolean hitResult;
        switch (actionType) {
            case 0: {
                if (defenderDisabled) {
                    hitResult = true; // sure hit
                    break;
                }
                int attackVal = attacker.data.getHitRate() * StatusEffect.getModifier(attacker.effects, 8) / 100;
                // Example: hit rate 90 and evasion 10, both at modifier 100, give hitChance 80, so
                // rolls 1..80 hit, an 80% chance.
                hitChance = attackVal - defender.data.getEvasion() * StatusEffect.getModifier(defender.effects, 9) / 100;
                System.out.println(">>\u33d1\u3044\u8bc0\u77af\ue4cd" + hitChance);
                // fall through
            }
            // Type 0 falls through to here; any type other than 0, 1 or 2 arrives with hitChance 0
            // and, since the roll is at least 1, always misses.
            default:
                // low random roll means a hit
                hitResult = (hitRand <= hitChance);
                break;
            case 1: {
                SkillData skill = Battle.state.selectedSkill;
                // The two modifier lookups below do not feed into anything, so every skill reaches
                // hitResult true.
                if (skill.power >= 0) {
                    if (defenderDisabled) {
                        hitResult = true; // sure hit
                        break;
                    }
                    StatusEffect.getModifier(attacker.effects, 8);
                    StatusEffect.getModifier(defender.effects, 9);
                }
                hitResult = true;
                break;
            }
            case 2: {
                ItemData item = Battle.state.selectedItem;
                // For target types 3 and 4 the item misses unless the defender's HP is 0; for
                // types 1 and 2 it misses when HP is 0; any other target type always lands.
                if (item.targetType != 3 && item.targetType != 4
                        ? (item.targetType == 1 || item.targetType == 2) && defender.data.getHp() == 0
                        : defender.data.getHp() != 0) {
                    hitResult = false;
                    break;
                }
                hitResult = true;
                break;
            }
        }

        this.hit = hitResult;

        try {
            // The finally-less return leaves critical false and damage 0 on a miss.
            if (!this.hit) {
                return;
            }
            // Critical hit check
            int criticalRand = (Character.random.nextInt() >>> 16) % 100 + 1;
            int criticalChance = 0;
            switch (actionType) {
                case 0: {
                    criticalChance = attacker.data.getCriticalRate() * StatusEffect.getModifier(attacker.effects, 10) / 100;
                    break;
                }
                case 1: {
                    criticalChance = 0;
                    break;
                }
                case 2: {
                    criticalChance = 0;
                    break;
                }
                default:
                    break;
            }

            // Skills and items keep criticalChance 0 and the roll is at least 1, so only a type 0
            // action can be critical.
            this.critical = (criticalRand <= criticalChance);

            // Damage calculation
            int itemId = attacker.itemId;

            int power = 0;
            int result = 0;
            int magicDefense = 0;

            switch (actionType) {
                case 0: {
                    int atk = attacker.data.getAttack() * StatusEffect.getModifier(attacker.effects, 6) / 100
                            + attacker.data.getAttackBonus() * StatusEffect.getModifier(attacker.effects, 2) / 100;

                    int def = defender.data.getDefense() * StatusEffect.getModifier(defender.effects, 7) / 100
                            + defender.data.getVitality() * StatusEffect.getModifier(defender.effects, 3) / 100;
                    // Example: atk 40 and def 20 give margin 30 and base 15; threshold is 11, and
                    // because base is not above 16 the middle random term is 0, so result is 15
                    // plus a roll of -1, 0 or +1, giving 14 to 16.
                    int margin = atk - def / 2;
                    int base = margin / 2;
                    // The threshold works out to roughly 4/7 of def; for def 20 it is 160/2/7 =
                    // 11.
                    int threshold = (def << 3) / 2 / 7;
                    if (margin >= 0) {
                        if (atk < threshold) {
                            // An attacker below the threshold deals a small random amount under
                            // atk/16 - 1. For atk 10 the divisor falls back to 1, so the result is
                            // 0.
                            result = (Character.random.nextInt() >>> 16) % (atk / 16 - 1 > 0 ? atk / 16 - 1 : 1);
                        } else {
                            result = base + (Character.random.nextInt() >>> 16) % (base > 16 ? base / 16 : 1)
                                    * ((Character.random.nextInt() >>> 16) % 3 - 1) + (Character.random.nextInt() >>> 16) % 3 - 1;
                        }
                    } else if (margin < 0) {
                        // When attack is less than half the defense, the hit still does exactly 1
                        // point.
                        result = 1;
                    }
                    if (critical) {
                        // A critical doubles the damage before the clamp, so a result of 0 stays
                        // 0.
                        result <<= 1;
                    }
                    // Clamped at 0 so a weapon hit never heals the defender.
                    result = result >= 0 ? result : 0;
                    defender.data.setHp(defender.data.getHp() - result);
                    System.out.println("\u044e\u9611\u7f86\ue141=" + atk + " \u0148\u7e28\u7f86\ue141=" + def + " BP=" + base + " \u7aef\u7521\ue141=" + result);
                    break;
                }
                case 1: {
                    // Skill use: magic power against magic defense
                    SkillData skill = new SkillData(itemId);
                    if (skill.power > 0) {
                        // Example: skill power 50, magic power 20 and modifier 100 give
                        // 50*120*100/10000 = 60.
                        power = skill.power * (100 + attacker.data.getMagicPower())
                                * StatusEffect.getModifier(attacker.effects, 11) / 10000;
                        magicDefense = defender.data.getMagicDefense() * StatusEffect.getModifier(defender.effects, 12) / 100;
                        // Capping at 100 keeps the (100 - magicDefense) factor below from turning
                        // negative; 100 fully blocks the skill.
                        if (magicDefense > 100) {
                            magicDefense = 100;
                        }
                    } else if (skill.power < 0) {
                        // Negative power is a heal, and magic defense is ignored so the full
                        // amount is restored.
                        power = skill.power * (100 + attacker.data.getMagicPower())
                                * StatusEffect.getModifier(attacker.effects, 11) / 10000;
                        magicDefense = 0;
                    }

                    // Random spread = +/- variance% of base
                    int spreadPercent;
                    int variance = skill.variance;
                    if (variance == 0) {
                        spreadPercent = 0;
                    } else {
                        // With variance 10 this draws 0..20 and subtracts 10, giving -10..+10
                        // percent; for power 60 and spread -10, spellDamage is 60 - 6 = 54.
                        spreadPercent = (Character.random.nextInt() >>> 16) % ((variance << 1) + 1) - variance;
                    }
                    int spellDamage = power + power * spreadPercent / 100;
                    // Apply enemy magic defense reduction
                    result = spellDamage * (100 - magicDefense) / 100;

                    System.out.println("iPower = " + spellDamage + "  " + "  iMDef = " + magicDefense + "  iTotal = " + result);

                    // HP changes only for target types 3 and 4, or when the defender is still
                    // alive, so a downed target is not hurt or healed by other skills.
                    if (skill.targetType == 3 || skill.targetType == 4 || !(defender.data.getHp() == 0)) {
                        defender.data.setHp(defender.data.getHp() - result);
                    }
                    break;
                }
                case 2: {
                    ItemData item = RPGMIDlet.instance.catalog.getItem(itemId);
                    // Positive item power becomes a negative amount, which raises HP through the
                    // subtraction below, so it heals.
                    if (item.power > 0) {
                        power = -1 * item.power;
                    } else if (item.power < 0) {
                        // Example: item power -50, defense 20 and ratio 10 give 50 - 20*10/20 = 40
                        // damage before halving.
                        power = -1 * item.power - defender.data.getDefense() * item.ratio / 20;
                    }

                    // Critical doubles, positive amounts are halved
                    int amount = power * 20 / 20
                            * (critical ? 2 : 1)
                            / (power > 0 ? 2 : 1);

                    // a random value is drawn but does not affect the result
                    int discardedRand = Character.random.nextInt() >>> 16;
                    // The second term is always 0, so result equals amount.
                    result = amount + amount * 0 / 100;

                    defender.data.setHp(defender.data.getHp() - result);
                    if (item.mpChange != 0) {
                        // An MP change is applied whether or not the item changes HP.
                        int mp = defender.data.getMp() + item.mpChange;
                        defender.data.setMp(mp);
                    }
                    if (item.power == 0) {
                        // Example: a zero-power item with mpChange 30 reports damage -30, which is
                        // the sign a heal uses.
                        result = -1 * item.mpChange; // display the MP change as damage
                    }
                    break;
                }
                default:
                    break;
            }
            // Reached only when nothing threw; after a caught exception damage stays 0 while hit
            // keeps the value already set.
            this.damage = result;
        } catch (Exception ex) {
            System.err.println("second hit check err!!");
            ex.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------
    // resolveAttack — remove status effects by chance and apply on-hit status
    // -----------------------------------------------------------------------
    public final void resolveAttack(Combatant attacker, Combatant defender) {
        // Reset on every call, before any effect is removed or inflicted.
        skipTurn = false;
        switch (attacker.actionType) {
            case 0:
                // A weapon attack, like a damaging skill below, can shake off the defender's
                // current status effects before new ones are applied.
                dropExpiredEffects(defender);
                break;
            case 1: {
                SkillData skill = Battle.state.selectedSkill;
                if (skill.power > 0) {
                    dropExpiredEffects(defender);
                }
                break;
            }
            default:
                break;
        }

        switch (attacker.actionType) {
            case 0: {
                // When equipment slot 0 holds something, its status fields are used; otherwise the
                // currently selected skill's status fields are used.
                Equipment eq = attacker.data.getEquipment(0);
                if (eq != null) {
                    StatusEffect.inflict(defender, eq.statusType, eq.statusChance, eq.statusValue, eq.statusDuration);
                    return;
                }
                SkillData skill = Battle.state.selectedSkill;
                StatusEffect.inflict(defender, skill.statusType, skill.statusChance, skill.statusValue, skill.statusDuration);
                return;
            }
            case 1: {
                SkillData skill = Battle.state.selectedSkill;
                StatusEffect.inflict(defender, skill.statusType, skill.statusChance, skill.statusValue, skill.statusDuration);
                return;
            }
            case 2: {
                // Items take their status from Battle.state.selectedItem, not from
                // attacker.itemId.
                ItemData item = Battle.state.selectedItem;
                StatusEffect.inflict(defender, item.statusType, item.statusChance, item.statusValue, item.statusDuration);
                break;
            }
            default:
                break;
        }
    }

    // -----------------------------------------------------------------------
    // dropExpiredEffects — remove status effects with random chance
    // -----------------------------------------------------------------------
    private static void dropExpiredEffects(Combatant target) {
        Vector effects = target.effects;
        int effectCount = effects.size();

        // An empty list skips the loop.
        if (effects != null && effectCount > 0) {
            // walk backwards so removals do not shift unvisited elements
            for (int i = effectCount - 1; i >= 0; --i) {
                StatusEffect effect = (StatusEffect) effects.elementAt(i);
                // Each effect is removed independently when a 1..100 roll is at or below its
                // cureChance, so cureChance 100 always removes it and 0 never does.
                if (effect != null && (Character.random.nextInt() >>> 16) % 100 + 1 <= effect.cureChance) {
                    effects.removeElementAt(i);
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // applyGrowth — level up loop
    // -----------------------------------------------------------------------
    public static void applyGrowth(CharacterData character, Vector resultMessages) {
        boolean leveledUp = false;

        // A character already at or above max level gains no experience processing and no
        // messages.
        if (character.getLevel() >= character.getMaxLevel()) {
            return;
        }

        // Indexes 0 to 8 are read below, so the label array must hold at least nine entries in
        // stat order.
        String[] statLabel = GameText.getStatNames();

        try {
            do {
                // The row layout as read below is: [0] exp needed, [1] max HP, [2] max MP, then
                // strength, vitality, intelligence, agility, luck, dexterity and spirit in [3] to
                // [9].
                int[] levelData = new LevelTable().getLevelData(character.job, character.getLevel());
                if (levelData == null || character.getLevel() >= character.getMaxLevel()) break;

                // Example: with 120 exp and 100 needed, exp drops to 20 and the level rises by
                // one, then the loop checks the next level against the remaining 20.
                if (character.getExp() >= levelData[0]) {
                    character.setExp(character.getExp() - levelData[0]);
                    character.setLevel(character.getLevel() + 1);

                    if (!leveledUp) {
                        // Records the message index of the first level-up line of the battle; it
                        // is set only while still 0.
                        if (Battle.state.levelUpLine == 0) {
                            Battle.state.levelUpLine = resultMessages.size();
                        }
                        // The name line is added only for the first level gained in this call,
                        // because leveledUp is still false then; further levels in the same call
                        // add only stat lines.
                        resultMessages.addElement(character.name + GameText.getLevelUpText());
                    }

                    // Apply stat gains from new level data
                    levelData = new LevelTable().getLevelData(character.job, character.getLevel());

                    // Max HP
                    character.setNextExp(levelData[0]);
                    int oldval = character.getMaxHp();
                    character.setMaxHp(levelData[1]);
                    // HP and MP are refilled to the new maximum on each level gained.
                    character.setHp(character.getFullHp(0)); // full heal on level up
                    int diff = character.getMaxHp() - oldval;
                    if (diff != 0) {
                        resultMessages.addElement(statLabel[0] + diff);
                    }

                    // Max MP
                    oldval = character.getMaxMp();
                    character.setMaxMp(levelData[2]);
                    character.setMp(character.getMaxMp());
                    diff = character.getMaxMp() - oldval;
                    if (diff != 0) {
                        resultMessages.addElement(statLabel[1] + diff);
                    }

                    oldval = character.getStrength();
                    character.setStrength(levelData[3]);
                    diff = character.getStrength() - oldval;
                    if (diff != 0) {
                        resultMessages.addElement(statLabel[2] + diff);
                    }

                    oldval = character.getVitality();
                    character.setVitality(levelData[4]);
                    diff = character.getVitality() - oldval;
                    if (diff != 0) {
                        resultMessages.addElement(statLabel[3] + diff);
                    }

                    oldval = character.getIntelligence();
                    character.setIntelligence(levelData[5]);
                    diff = character.getIntelligence() - oldval;
                    if (diff != 0) {
                        resultMessages.addElement(statLabel[4] + diff);
                    }

                    oldval = character.getAgility();
                    character.setAgility(levelData[6]);
                    diff = character.getAgility() - oldval;
                    if (diff != 0) {
                        resultMessages.addElement(statLabel[5] + diff);
                    }

                    oldval = character.getLuck();
                    character.setLuck(levelData[7]);
                    diff = character.getLuck() - oldval;
                    if (diff != 0) {
                        resultMessages.addElement(statLabel[6] + diff);
                    }

                    oldval = character.getDexterity();
                    character.setDexterity(levelData[8]);
                    diff = character.getDexterity() - oldval;
                    if (diff != 0) {
                        resultMessages.addElement(statLabel[7] + diff);
                    }

                    oldval = character.getSpirit();
                    character.setSpirit(levelData[9]);
                    diff = character.getSpirit() - oldval;
                    if (diff != 0) {
                        resultMessages.addElement(statLabel[8] + diff);
                    }

                    // Check skill learning
                    int[][] skillTable = character.getSkillTable();
                    if (skillTable != null) {
                        for (int s = 0; s < skillTable.length; ++s) {
                            if (skillTable[s][0] == character.getLevel()) {
                                if (skillTable[s][2] != 0) {
                                    character.forgetSkill(String.valueOf(new SkillData(skillTable[s][2]).id));
                                }
                                SkillData skillItem = new SkillData(skillTable[s][1]);
                                character.learnSkill(String.valueOf(skillItem.id));
                                resultMessages.addElement(GameText.getLearnedText() + skillItem.name);
                            }
                        }
                    }
                    // The loop repeats only while the previous pass gained a level, so surplus exp
                    // can carry several levels in one call.
                    leveledUp = true;
                } else {
                    leveledUp = false;
                }
            } while (leveledUp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------
    // rollFirstStrike — roll whether the first side acts first, weighted by
    // the ratio of the two sides' average speed
    // -----------------------------------------------------------------------
    public static boolean rollFirstStrike(Combatant[] attackers,
                                          Combatant[] defenders) {
        int attackerTotal = 0;
        int defenderTotal = 0;
        for (int i = 0; i < attackers.length; ++i) {
            attackerTotal += attackers[i].data.getSpeed();
        }
        for (int i = 0; i < defenders.length; ++i) {
            defenderTotal += defenders[i].data.getSpeed();
        }

        // Sums become averages using integer division, so the fractions are dropped.
        attackerTotal /= attackers.length;
        defenderTotal /= defenders.length;

        int attackerRand = (Character.random.nextInt() >>> 16) % 100 + 1;

        int chance;
        if (attackerTotal == 0 || defenderTotal == 0) {
            // A zero average on either side falls back to an even 50% chance.
            chance = 50;
        } else {
            // Example: average speeds of 30 against 60 give 25, so the first side strikes first on
            // rolls 1..25; a ratio of 2:1 or more gives a chance of 100, which always succeeds.
            chance = attackerTotal * 50 / defenderTotal;
        }

        return (attackerRand <= chance);
    }

    // -----------------------------------------------------------------------
    // Getters
    // -----------------------------------------------------------------------
    public final int getDamage() { return damage; }
    public final boolean isCritical() { return critical; }
    public final boolean isHit() { return hit; }
}
