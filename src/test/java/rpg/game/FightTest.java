package rpg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The first fight in the dungeon (stage 7): the monster catches the hero, every battle command on its
 * target, the victory. FightEndsTest goes on with an escape, the stealth purchase and a defeat.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    /**
     * Where the hero stood when caught; the victory must bring him back here.
     */
    static int heroX, heroY;
    // the party before the fight's last blows: experience, level, most hit points, skills, experience to
    // the next level; the gold
    static int[] exp = new int[3], level = new int[3], maxHp = new int[3], skills = new int[3], toNext = new int[3];
    static int gold;

    /**
     * Runs once for the name-ordered tests; FightEndsTest also calls it to reach the same spot.
     */
    @BeforeClass
    public static void toTheDungeon() {
        Phone.start();
        Phone.newGameToTown();
        // the town's west door leads to the dungeon
        Phone.holdUntil(Phone.UP, "the west door's row", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.hero.posY <= 312;
            }
        }, 20000);
        Phone.holdUntil(Phone.LEFT, "the dungeon", new Phone.Condition() {
            public boolean holds() {
                return GameData.stageId == 7;
            }
        }, 20000);
        Phone.waitWalking(7);
    }

    /** The dungeon's monster; the map's monsters are made anew each time the map is loaded. */
    static Monster monster() {
        // Only row 1 of the actor table holds the map's monsters; the first visible one is taken.
        for (int i = 0; i < GameCanvas.actorTable[1].length; i++) {
            if (GameCanvas.actorTable[1][i].visible) {
                return GameCanvas.actorTable[1][i];
            }
        }
        throw new AssertionError("no monster on the map");
    }

    /** The hero goes down and stops just before the west end of the monster's track (240..420 at y 380). */
    static void toTheTrackEnd() {
        Phone.holdUntil(Phone.DOWN, "the monster's row", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.hero.posY >= 380;
            }
        }, 20000);
        Phone.holdUntil(Phone.RIGHT, "the end of the track", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.hero.posX >= 190;
            }
        }, 20000);
    }

    /** Waits for the command bar and returns the hero whose turn it is. */
    static int turn() {
        Phone.waitFor("the command bar", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 5 && GameCanvas.gameState == 0 && GameCanvas.phase == 0;
            }
        }, 20000);
        return Unit.actingUnit;
    }

    /** Picks a command of the bar: 0 attack, 1 rage, 2 magic, 3 item, 4 defend, 5 escape. */
    static void command(int c) {
        while (GameData.cursor != c) {
            Phone.tap(Phone.RIGHT);
        }
        Phone.tap(Phone.FIRE);
    }

    /** A boss fight: a normal fight lets one try in six through; here twenty tries in a row fail. */
    static void escapesAllRefused() {
        for (int i = 0; i < 20; i++) {
            turn();
            command(5);
            assertEquals(8, GameCanvas.gameState);
            // Result page 1 marks a failed escape.
            assertEquals("the escape fails", 1, GameCanvas.resultPage);
            waitBattleStep(1);
            // Still in the fight after the enemies' step.
            assertEquals(5, GameCanvas.nextScreen);
        }
    }

    static void waitBattleStep(final int step) {
        Phone.waitFor("battle step " + step, new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.gameState == step;
            }
        }, 10000);
    }

    /**
     * Sums the hit points of the visible enemies; a negative value counts as 0, so 30 and -5 give
     * 30, and the sum only reaches 0 once all are down.
     */
    static int enemyHp() {
        int hp = 0;
        for (int i = 0; i < GameCanvas.fightEnemyCount; i++) {
            if (GameCanvas.sprites[i].visible) {
                hp += Math.max(GameCanvas.sprites[i].energy, 0);
            }
        }
        return hp;
    }

    /**
     * An item may fill several rows: column 0 is the item, column 4 the count, so the counts are
     * added.
     */
    static int count(int item) {
        int n = 0;
        for (int i = 0; i < Chaser.itemRows.length; i++) {
            if (Chaser.itemRows[i][0] == item) {
                n += Chaser.itemRows[i][4];
            }
        }
        return n;
    }

    static void waitCaught() {
        Phone.waitFor("the loading screen", new Phone.Condition() {
            public boolean holds() {
                // The loading screen (7) can be over before the first poll, so the battle screen
                // (5) is also accepted.
                return GameCanvas.nextScreen == 7 || GameCanvas.nextScreen == 5;
            }
        }, 30000);
        Phone.waitFor("the battle", new Phone.Condition() {
            public boolean holds() {
                // The battle is ready only once the loading thread has finished.
                return GameCanvas.nextScreen == 5 && !GameData.threadRunning;
            }
        }, 20000);
    }

    @Test
    public void a_theMonsterPatrolsSeesTheHeroChasesAndCatchesHim() {
        toTheTrackEnd();
        heroX = GameCanvas.hero.posX;
        heroY = GameCanvas.hero.posY;
        final Monster monster = monster();
        // The lowest and highest x seen while the monster still patrols.
        final int[] xs = {monster.posX, monster.posX};
        Phone.waitFor("the monster to chase the hero", new Phone.Condition() {
            public boolean holds() {
                if (monster.moveMode != 2) {
                    xs[0] = Math.min(xs[0], monster.posX);
                    xs[1] = Math.max(xs[1], monster.posX);
                }
                return monster.moveMode == 2;
            }
        }, 20000);
        // The track runs from 240 to 420; 4 points of slack on each side.
        assertTrue("patrolled along its track", xs[1] - xs[0] >= 40 && xs[0] >= 236 && xs[1] <= 424);
        waitCaught();
        assertFalse(monster.visible);
        assertTrue(GameCanvas.fightEnemyCount >= 1 && GameCanvas.fightEnemyCount <= 3);
        for (int i = 0; i < GameCanvas.fightEnemyCount; i++) {
            Actor enemy = GameCanvas.sprites[i];
            assertTrue(enemy.visible);
            // Each enemy starts with the full energy from column 0 of its actor data.
            assertEquals(GameData.actorData[enemy.actorType][0], enemy.energy);
            assertTrue(GameData.actorImages[enemy.animGroup] != null);
        }
        for (int i = 0; i < 3; i++) {
            assertTrue(GameCanvas.units[i].visible && GameCanvas.units[i].energy > 0);
        }
        assertTrue("fight backdrop", GameData.introImages[3] != null);
    }

    @Test
    public void b_eachCommandOnItsTarget() {
        // defend: the hero guards with his level until his next turn
        int h = turn();
        assertEquals("", Phone.paintLog());
        command(4);
        assertEquals(GameCanvas.units[h].level, GameCanvas.units[h].guard);
        assertEquals(1, GameCanvas.gameState);

        // item: the list, then the hero with the fewest hit points gets a potion
        h = turn();
        int potions = count(0);
        command(3);
        waitBattleStep(5);
        assertEquals(0, Chaser.itemRows[GameCanvas.bufferBytes[GameCanvas.selectedSlot]][0]);
        Phone.tap(Phone.FIRE);
        waitBattleStep(12);
        int target = 0;
        // Ties keep the lower index, as "fewer" means strictly fewer.
        for (int i = 1; i < 3; i++) {
            if (GameCanvas.units[i].energy < GameCanvas.units[target].energy) {
                target = i;
            }
        }
        while (GameData.cursorPos != target) {
            Phone.tap(Phone.DOWN);
        }
        Unit patient = GameCanvas.units[target];
        int hp = patient.energy;
        Phone.tap(Phone.FIRE);
        assertEquals(potions - 1, count(0));
        // A potion heals by shop row 0, column 4, capped at the most hit points: 90 with a potion
        // of 50 and a cap of 120 gives 120.
        assertEquals(Math.min(hp + GameData.shopData[0][4], patient.startHp), patient.energy);

        // rage, magic and their messages: the next hero up uses his rage (a full gauge); then the
        // heroes whose first skill aims at an ally cast it turn by turn until one's mana runs short,
        // and the rage hero, up again, is short of rage
        h = turn();
        final Unit angry = GameCanvas.units[h];
        final int rager = h;
        // The rage gauge lives in speed; 100 is full.
        assertTrue(angry.speed >= 100);
        final int before = enemyHp();
        command(1);
        // The rage of heroes 0 and 1 waits for a target choice; hero 2's does not.
        if (h != 2) {
            waitBattleStep(4);
            Phone.tap(Phone.FIRE);
        }
        Phone.waitFor("the rage skill's blow", new Phone.Condition() {
            public boolean holds() {
                return angry.speed < 100 && enemyHp() < before;
            }
        }, 15000);
        boolean noRage = false;
        boolean noMana = false;
        while (!noRage || !noMana) {
            h = turn();
            if (h == rager && !noRage) {
                command(1);
                assertEquals("not enough rage", 10, GameCanvas.gameState);
                Phone.tap(Phone.FIRE);
                assertEquals(0, GameCanvas.gameState);
                noRage = true;
            }
            // Hero 1 only defends; once mana has run short, every hero defends to pass the turn.
            if (h == 1 || noMana) {
                command(4);
                continue;
            }
            final Unit caster = GameCanvas.units[h];
            // Eight level values per hero; the first is the cost of his first skill, and his mana
            // is altX.
            final int cost = GameCanvas.levelValues[8 * h];
            final int mana = caster.altX;
            command(2);
            waitBattleStep(3);
            Phone.tap(Phone.FIRE);
            // The message (state 11) leads back to the skill list (3); the right soft key returns
            // to the bar (0).
            if (mana < cost) {
                assertEquals("not enough mana", 11, GameCanvas.gameState);
                Phone.tap(Phone.FIRE);
                assertEquals(3, GameCanvas.gameState);
                Phone.tap(Phone.RIGHT_SOFT);
                assertEquals(0, GameCanvas.gameState);
                noMana = true;
                command(4);
                continue;
            }
            waitBattleStep(9);
            Phone.tap(Phone.FIRE);
            Phone.waitFor("the mana to be spent", new Phone.Condition() {
                public boolean holds() {
                    return caster.altX == mana - cost;
                }
            }, 10000);
        }

        // the heroes are brought by the game's own experience rule to level 3, one point short of level 4,
        // the level that teaches a skill
        for (int i = 0; i < 3; i++) {
            Unit u = GameCanvas.units[i];
            while (u.level < 3) {
                // bonus is the experience still needed and gold the experience held, so their
                // difference reaches the next level exactly.
                u.addExp(u.bonus - u.gold);
            }
            // One point short: gold 40 and bonus 100 add 59, leaving 99.
            u.addExp(u.bonus - 1 - u.gold);
        }

        // attack: an enemy is chosen and hit (an enemy dodges one blow in ten); the blow may win the fight
        int enemies = 0;
        // An attack that missed leaves the enemies' total unchanged, so up to three attacks are
        // made.
        for (int tries = 0; tries < 3 && (tries == 0 || enemyHp() == enemies); tries++) {
            h = turn();
            for (int i = 0; i < 3; i++) {
                // Taken before every attack, since any of them may be the last blow.
                exp[i] = GameCanvas.units[i].gold;
                level[i] = GameCanvas.units[i].level;
                maxHp[i] = GameCanvas.units[i].startHp;
                skills[i] = GameCanvas.units[i].skillLevel;
                toNext[i] = GameCanvas.units[i].bonus;
            }
            gold = GameCanvas.money;
            enemies = enemyHp();
            command(0);
            waitBattleStep(4);
            Phone.tap(Phone.FIRE);
            assertEquals(1, GameCanvas.gameState);
            final Unit fighter = GameCanvas.units[h];
            Phone.waitFor("the blow", new Phone.Condition() {
                public boolean holds() {
                    // Done when the state moves on, such as to the victory, or the fighter is idle
                    // with no effect still playing.
                    return GameCanvas.gameState != 1 || fighter.state == 0 && !GameCanvas.hasActiveEntity();
                }
            }, 15000);
        }
        assertTrue(enemyHp() < enemies);
    }

    @Test
    public void c_victoryGivesExperienceGoldTheDropLevelsAndSkillsAndReturnsToTheMap() {
        // Attacks until the victory (state 6); the second press picks the target.
        while (GameCanvas.gameState != 6) {
            Phone.waitFor("a turn or the victory", new Phone.Condition() {
                public boolean holds() {
                    return GameCanvas.gameState == 6 || GameCanvas.gameState == 0 && GameCanvas.phase == 0;
                }
            }, 20000);
            if (GameCanvas.gameState == 0) {
                command(0);
                Phone.tap(Phone.FIRE);
            }
        }
        // the victory's first tick runs after the rewards are given
        Phone.waitFor("the rewards", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.battleTimer > 0;
            }
        }, 5000);
        // The experience each hero gains; the gold gained is rewardTime.
        int gained = GameData.rewardBase;
        assertTrue(gained > 0);
        assertEquals(gold + GameData.rewardTime, GameCanvas.money);
        // -1 means no drop; otherwise the dropped item must be held.
        if (GameData.pendingEvent != -1) {
            assertTrue(count(GameData.pendingEvent) > 0);
        }
        assertEquals("", Phone.paintLog());
        // level 4 for everyone: the stats rise and a skill is learned; the victory shows the levels, then
        // the skills
        for (int i = 0; i < 3; i++) {
            Unit u = GameCanvas.units[i];
            assertEquals(4, u.level);
            // The gain passes the level's threshold, and the remainder is kept: 99 held, 30 gained
            // and 100 needed leave 29.
            assertEquals(exp[i] + gained - toNext[i], u.gold);
            assertTrue("a level-up raises the stats", u.startHp > maxHp[i] && u.energy == u.startHp);
            assertEquals(skills[i] + 1, u.skillLevel);
            assertTrue(u.bonus > toNext[i]);
        }
        Phone.waitFor("the new levels", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.resultPage == 1;
            }
        }, 10000);
        assertEquals("", Phone.paintLog());
        Phone.waitFor("the new skills", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.resultPage == 2;
            }
        }, 10000);
        assertEquals("", Phone.paintLog());
        Phone.waitFor("the map", new Phone.Condition() {
            public boolean holds() {
                return Phone.walking();
            }
        }, 30000);
        assertEquals(7, GameData.stageId);
        assertEquals(1, GameCanvas.screenState);
        assertEquals(heroX, GameCanvas.hero.posX);
        assertEquals(heroY, GameCanvas.hero.posY);
    }

    @Test
    public void d_theCutsceneBehindTheDungeonsTriggerDoorEndsInABossFightWithNoEscape() {
        GameCanvas.hero.setPosition(80, 440);             // the trigger door (-4): cutscene 7 on stage 27
        Phone.waitFor("the cutscene", new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.nextScreen == 4 && GameCanvas.screenState == 10 && Monster.scriptId == 7;
            }
        }, 20000);
        assertEquals(27, GameData.stageId);
        // The whole cutscene gets 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (GameCanvas.nextScreen != 5) {
            assertTrue("cutscene still running", System.currentTimeMillis() < end);
            // Presses only while a dialog waits for one.
            if (GameCanvas.screenState == 11 && GameCanvas.dialogActive) {
                Phone.tap(Phone.FIRE);
            }
            Phone.pause(50);
        }
        waitCaught();
        assertEquals(44, GameCanvas.currentEvent);
        assertTrue(GameCanvas.sprites[0].visible);
        escapesAllRefused();
    }
}
