/*
 * Runs a fixed pool of 41 enemy and obstacle sprites of 13 types, held as parallel per-slot arrays
 * plus a 14-field short row per slot in spriteData. Each update advances every sprite's per-type
 * state machine and moves it with sub-pixel carry. It also bounces sprites off the tile map, fires
 * the timed emitters and the bonus wave, then resolves contact with the Hero. Drawing goes by a
 * draw id taken from GameWorld.slotPool: paint and paintFocus find a sprite by that id, and
 * paintSprite2 also checks hazards and starts falls. paintEffects finishes each fall and frees the
 * slot, while finished type 5, 9 and 12 sprites are parked for reuse instead of respawned.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DrawUtil;
import unnamed.GameConfig;
import unnamed.ImageTools;
import unnamed.Layer;
import unnamed.Renderable;

public final class Barrier implements Renderable {

    /**
     * Loads the badge image drawn over sprites during a stun and the three shadow images.
     * Allocates the per-slot arrays for 41 sprites and the 7 emitter slots, so every slot starts
     * inactive with every timer at zero.
     */
    Barrier() {
        if (effectImage == null) {
            effectImage = DrawUtil.loadImage("/com/res/effects/yun.png");
        }
        if (shadowImage == null) {
            shadowImage = DrawUtil.loadImage("/com/res/sprite/shadow2.png");
        }
        if (shadowImage3 == null) {
            shadowImage3 = DrawUtil.loadImage("/com/res/sprite/shadow3.png");
        }
        if (shadowImage2 == null) {
            shadowImage2 = DrawUtil.loadImage("/com/res/sprite/shadow4.png");
        }
        if (dying == null) {
            dying = new boolean[MAX_SPRITES];
        }
        if (hidden == null) {
            hidden = new boolean[MAX_SPRITES];
        }
        if (flagSet == null) {
            flagSet = new boolean[MAX_SPRITES];
        }
        if (showHp == null) {
            showHp = new boolean[MAX_SPRITES];
        }
        if (collidable == null) {
            collidable = new boolean[MAX_SPRITES];
        }
        // Only the badge anchor is cleared here; stunActive is static and is left as it is, so a
        // stun started through another instance stays in force.
        stunStartFrame = 0;
        if (hitTime == null) {
            hitTime = new int[MAX_SPRITES];
        }
        if (hit == null) {
            hit = new boolean[MAX_SPRITES];
        }
        if (lastFrame == null) {
            lastFrame = new int[MAX_SPRITES];
        }
        if (active == null) {
            active = new boolean[MAX_SPRITES];
        }
        if (spriteData == null) {
            spriteData = new short[MAX_SPRITES][SPRITE_FIELDS];
        }
        if (effectTime == null) {
            effectTime = new int[MAX_EFFECTS];
        }
        if (effectFlag == null) {
            effectFlag = new boolean[MAX_EFFECTS];
        }
        if (effectData == null) {
            effectData = new short[MAX_EFFECTS][EFFECT_FIELDS];
        }
    }

    /**
     * Drops every image, layer and per-slot array so they can be reclaimed. update, paint and
     * spawn all need these arrays, and only the constructor allocates them, so this belongs at the
     * end of the object's use; clearAll is the call that empties the slots while keeping the
     * arrays.
     */
    public final void reset() {
        effectImage = null;
        shadowImage = null;
        shadowImage3 = null;
        dying = null;
        hidden = null;
        flagSet = null;
        showHp = null;
        collidable = null;
        hit = null;
        hitTime = null;
        lastFrame = null;
        active = null;
        spriteData = null;
        if (sprites != null) {
            for (int i = 0; i < TYPE_COUNT; i++) {
                sprites[i] = null;
            }
        }
        sprites = null;
        if (images != null) {
            for (int i = 0; i < TYPE_COUNT; i++) {
                images[i] = null;
            }
        }
        images = null;
        effectTime = null;
        effectFlag = null;
        effectData = null;
    }

    /**
     * Starts the stun; stunStartFrame also anchors the badge animation.
     */
    final void stunAll() {
        stunActive = true;
        stunStartFrame = frame;
    }

    /**
     * Returns the layer for a sprite type, building it on first use from
     * /com/res/sprite/<type>.png and the matching .sprite file; type 9 reads 9.png and 9.sprite.
     * images[i] is cleared once the Layer has been built from it. If the image cannot be loaded,
     * null is returned and sprites[i] stays null, so the next call tries again.
     */
    private Layer loadSprite(int i) {
        if (images == null) {
            images = new Image[TYPE_COUNT];
        }

        if (sprites == null) {
            sprites = new Layer[TYPE_COUNT];
        }

        if (sprites[i] == null) {
            images[i] = DrawUtil.loadImage(new StringBuffer().append("/com/res/sprite/").append(i).append(".png").toString());
            if (images[i] == null) {
                return null;
            }
            sprites[i] = new Layer(new StringBuffer().append("/com/res/sprite/").append(i).append(".sprite").toString(), images[i]);
            images[i] = null;
        }
        return sprites[i];
    }

    /**
     * Scans slots in index order for the first whose draw id in field 5 equals the argument and
     * returns the y of the bottom of its collision box: box top offset plus y plus box height. A
     * type 0 sprite at y 100 gives 14 + 100 + 20 = 134. Returns -1 when no slot holds that id.
     */
    public final int getState(int i) {
        int j = 0;
        do {
            if (j >= MAX_SPRITES) {
                return -1;
            }
            if (spriteData[j][5] == i) {
                return spriteBounds[spriteData[j][6]][1] + spriteData[j][4] + spriteBounds[spriteData[j][6]][3];
            }
            j++;
        } while (true);
    }

    /**
     * True when no active slot is collidable. Types 3, 4, 5, 9 and 12 are spawned non-collidable,
     * so they never hold this false. A falling sprite still counts, because active stays true
     * until paintEffects removes the slot.
     */
    public final boolean allDead() {
        for (int i = 0; i < MAX_SPRITES; i++) {
            if (active[i] && collidable[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first argument is the current frame, stored for the painting methods as well. The third
     * is a separate tick count used for bonus-wave timing, after which its variable is reused for
     * a sprite's height. While the game is paused, the hero and frame are still recorded but
     * nothing moves.
     */
    public final void update(int i, Hero hero, int j) {
        player = hero;
        frame = i;
        if (GameWorld.paused) {
            return;
        }
        // flashFlag is a pulse: it is raised once more than 15 frames have passed since baseFrame.
        // It stays raised for the rest of this update and the paints after it, and is cleared,
        // with a new baseFrame, at the start of the next update. With baseFrame 100 it is raised
        // at frame 116 and cleared at 117, so it is up about one update in 16. Types 6 and 8
        // steer, and type 6 turns in bounce, only on these pulses.
        if (flashFlag) {
            baseFrame = frame;
            flashFlag = false;
        }
        if (frame - baseFrame > 15) {
            flashFlag = true;
        }
        // The stun lasts a little over 400 frames from stunAll.
        if (stunActive && frame - stunStartFrame > 400) {
            stunStartFrame = 0;
            stunActive = false;
        }
        // A zero lastFrame marks a slot whose timers have not started; setting it to the current
        // frame makes every state timer count from the first update that sees the slot.
        for (int k = 0; k < MAX_SPRITES; k++) {
            if (lastFrame[k] == 0) {
                lastFrame[k] = frame;
            }
            int i1;
            // Inactive, parked (hit) and falling slots are skipped, as are types 3 and 4, which
            // are not moved, advanced or bounced here; they still take part in the contact test
            // further down.
            if (!active[k] || hit[k] || dying[k] || (i1 = spriteData[k][6]) == 3 || i1 == 4) {
                continue;
            }
            // During the stun, type 7 is frozen, after being slowed to a quarter if it was
            // charging. Types marked in flagSet (0, 1, 2, 6 and 7 at spawn) skip their whole
            // update, including movement and map blocks.
            if (stunActive) {
                switch (i1) {
                    case 7: // '\007'
                        if (2 < Math.abs(spriteData[k][1])) {
                            spriteData[k][1] /= 4;
                            lastFrame[k] = frame;
                        }
                        continue;

                    default:
                        // Types without flagSet leave this switch and run their normal state
                        // update below.
                        if (!flagSet[k]) {
                            break;
                        }
                        continue;
                }
            }
            switch (i1) {
                case 5: // '\005'
                    // Type 5 travels until it has left the screen in its direction of travel. It
                    // is then marked hit and parked in killList for reuse. The position is
                    // compared with mapWidth and mapHeight with no scroll offset.
                    if (spriteData[k][3] > mapWidth && spriteData[k][1] > 0
                            || spriteData[k][3] + spriteSize[i1][0] < 0 && spriteData[k][1] < 0
                            || spriteData[k][4] > mapHeight && spriteData[k][2] > 0
                            || spriteData[k][4] + spriteSize[i1][1] < 0 && spriteData[k][2] < 0) {
                        hit[k] = true;
                        // killList is sized for every slot. A slot is pushed only when it becomes
                        // hit, and hit slots are skipped above until reused, so killCount cannot
                        // pass 41.
                        if (killList == null) {
                            killList = new short[KILL_LIST_SIZE];
                        }
                        killList[killCount] = (short) k;
                        killCount++;
                    }
                    break;

                case 6: // '\006'
                    // Type 6 moves in short hops. In state 0 it stands until the next flash pulse,
                    // when steer picks a unit velocity and state 1 begins; after 15 frames of
                    // movement it stops and returns to state 0.
                    switch (spriteData[k][9]) {
                        case 0: // '\0'
                            if (flashFlag) {
                                spriteData[k][9] = 1;
                                steer(k, i1);
                                lastFrame[k] = frame;
                            }
                            break;

                        case 1: // '\001'
                            if (frame - lastFrame[k] > 14) {
                                spriteData[k][9] = 0;
                                lastFrame[k] = frame;
                                spriteData[k][1] = 0;
                                spriteData[k][2] = 0;
                            }
                            break;
                    }
                    break;

                case 7: // '\007'
                    // Type 7 charges by quadrupling its horizontal speed when several conditions
                    // hold: it is at walking speed, and the player is alive and unshielded. The
                    // player must also be within 20 pixels of its box's vertical centre, and ahead
                    // of its centre by less than 100 pixels in the direction it faces. A walking
                    // speed of 1 becomes 4. Once more than 50 frames pass at charging speed, the
                    // speed is divided by 4 again.
                    if (3 > Math.abs(spriteData[k][1]) && player.alive && !Hero.shieldActive
                            && Math.abs(spriteData[k][4] + spriteBounds[i1][1] + spriteBounds[i1][3] / 2 - player.posY) < 20
                            && (spriteData[k][1] > 0 && spriteData[k][3] + spriteSize[i1][0] / 2 < player.posX
                            && player.posX < spriteData[k][3] + spriteSize[i1][0] / 2 + 100 || spriteData[k][1] < 0
                            && spriteData[k][3] + spriteSize[i1][0] / 2 > player.posX
                            && player.posX > spriteData[k][3] + spriteSize[i1][0] / 2 - 100)) {
                        spriteData[k][1] <<= 2;
                        lastFrame[k] = frame;
                    } else if (2 < Math.abs(spriteData[k][1]) && frame - lastFrame[k] > 50) {
                        spriteData[k][1] /= 4;
                        lastFrame[k] = frame;
                    }
                    break;

                case 8: // '\b'
                    // Type 8 states: 0 grounded, 1 and 3 airborne and dropping, 2 coming down.
                    // lastFrame is reset only on entering states 1 and 0, so the checks in states
                    // 1, 3 and 2 all measure time since take-off.
                    switch (spriteData[k][9]) {
                        case 0: // '\0'
                            // Type 8 waits on the ground for 50 frames plus 10 times the last
                            // digit of its slot; slot 13 waits 80. Neighbouring slots therefore
                            // take off at different times. The stun keeps it grounded.
                            if (frame - lastFrame[k] > 50 + (k % 10) * 10 && !stunActive) {
                                spriteData[k][9] = 1;
                                lastFrame[k] = frame;
                            } else {
                                resetVelocity(k);
                            }
                            break;

                        case 1: // '\001'
                            // Java division truncates toward zero, so (elapsed - 45) / 5 is 0 for
                            // elapsed 41 to 49 and 12 for 105 to 109. The first such frame drops a
                            // type 9 and switches to state 3, which skips this check. State 3
                            // returns to state 1 at elapsed 71 to 79, 135 to 139 or 195 to 199 by
                            // the test below. Drops therefore come near elapsed 41, 105 and 165,
                            // before state 2 begins after 200.
                            if ((frame - lastFrame[k] - 45) / 5 % 12 == 0) {
                                spriteData[k][9] = 3;
                                loadSprite(9);
                                if (pendingCount > 0) {
                                    int k1 = pendingList[pendingCount - 1];
                                    hit[k1] = false;
                                    // A type 9 parked in pendingList is reused when there is one.
                                    // It is unhidden and placed centred under this sprite with
                                    // their bottom edges level; for these sizes that is x - 4, y +
                                    // 12. It restarts with lastFrame 0 so its timers begin at the
                                    // next update. Otherwise a new slot is spawned at the same
                                    // spot.
                                    setPosition(k1, spriteData[k][3] + (spriteSize[i1][0] / 2) - (spriteSize[9][0] / 2), spriteData[k][4] + spriteSize[i1][1] - spriteSize[9][1]);
                                    spriteData[k1][9] = 0;
                                    lastFrame[k1] = 0;
                                    pendingCount--;
                                } else {
                                    spawn(9, spriteData[k][3] + (spriteSize[i1][0] / 2) - (spriteSize[9][0] / 2), spriteData[k][4] + spriteSize[i1][1] - spriteSize[9][1]);
                                }
                            }
                            // fall through

                        case 3: // '\003'
                            if ((frame - lastFrame[k] - 75) / 5 % 12 == 0) {
                                spriteData[k][9] = 1;
                            }
                            if (frame - lastFrame[k] > 200) {
                                spriteData[k][9] = 2;
                            }
                            if (flashFlag) {
                                steer(k, i1);
                            }
                            break;

                        case 2: // '\002'
                            // State 2 lasts until 240 frames after take-off, the span over which
                            // computeOffset brings the height from 120 down to 0; the sprite then
                            // lands and restarts its ground wait.
                            if (frame - lastFrame[k] >= 240) {
                                spriteData[k][9] = 0;
                                lastFrame[k] = frame;
                            }
                            if (flashFlag) {
                                steer(k, i1);
                            }
                            break;
                    }
                    break;

                case 9: // '\t'
                    // Type 9 falls for 25 frames in state 0, its height dropping 5 pixels a frame
                    // from 120 to 0 at elapsed 24. It then spends 8 frames in state 1 before
                    // parking itself in pendingList for the next type 8 drop.
                    switch (spriteData[k][9]) {
                        case 0: // '\0'
                            if (frame - lastFrame[k] > 24) {
                                spriteData[k][9] = 1;
                                lastFrame[k] = frame;
                            }
                            break;

                        case 1: // '\001'
                            if (frame - lastFrame[k] > 7) {
                                hit[k] = true;
                                if (pendingList == null) {
                                    pendingList = new short[SPAWN_LIST_SIZE];
                                }
                                pendingList[pendingCount] = (short) k;
                                pendingCount++;
                            }
                            break;
                    }
                    break;

                case 10: // '\n'
                    // Type 10 rises for 26 frames in state 0 and comes down for 13 frames in state
                    // 1, held in place both times while computeOffset gives heights of 2 times and
                    // 50 minus 4 times the elapsed frames. In state 2 it walks with the random
                    // diagonal velocity resetVelocity gives it.
                    switch (spriteData[k][9]) {
                        case 0: // '\0'
                            spriteData[k][1] = 0;
                            spriteData[k][2] = 0;
                            if (frame - lastFrame[k] > 25) {
                                spriteData[k][9] = 1;
                                lastFrame[k] = frame;
                            }
                            break;

                        case 1: // '\001'
                            spriteData[k][1] = 0;
                            spriteData[k][2] = 0;
                            if (frame - lastFrame[k] > 12) {
                                spriteData[k][9] = 2;
                                lastFrame[k] = frame;
                                resetVelocity(k);
                            }
                            break;
                    }
                    break;

                case 11: // '\013'
                    switch (spriteData[k][9]) {
                        case 0: // '\0'
                            // Type 11 only attacks while the player is alive and not invincible
                            // and no stun is running. Its wait is staggered by slot like type 8.
                            if (!stunActive && player.alive && !Hero.shieldActive && frame - lastFrame[k] > 60 + (k % 10) * 10) {
                                spriteData[k][9] = 1;
                                lastFrame[k] = frame;
                                spriteData[k][1] = 0;
                                spriteData[k][2] = 0;
                            }
                            break;

                        case 1: // '\001'
                            if (stunActive) {
                                spriteData[k][9] = 0;
                                lastFrame[k] = frame;
                                resetVelocity(k);
                            } else if ((frame - lastFrame[k]) / 3 % altFrameSeqs[11].length == altFrameSeqs[11].length - 1) {
                                spriteData[k][9] = 2;
                                loadSprite(12);

                                int l1 = -1;
                                if (reviveCount > 0) {
                                    int l = reviveList[reviveCount - 1];
                                    hit[l] = false;
                                    // The type 12 starts centred on this sprite and 13 pixels
                                    // lower. For widths 42 and 55 the x offset is (42 - 55) / 2 -
                                    // 1 = -7, since Java rounds -6.5 toward zero.
                                    setPosition(l, spriteData[k][3] + ((spriteSize[i1][0] - spriteSize[12][0]) / 2) - 1, spriteData[k][4] + 13);
                                    spriteData[l][9] = 0;
                                    lastFrame[l] = 0;
                                    reviveCount--;
                                    l1 = l;
                                } else {
                                    l1 = spawn(12, spriteData[k][3] + ((spriteSize[i1][0] - spriteSize[12][0]) / 2) - 1, spriteData[k][4] + 13);
                                }
                                if (l1 >= 0) {
                                    // Fields 7 and 8 become the landing target: the point that
                                    // puts the type 12's centre on the player, 15 pixels higher.
                                    // paintSprite2 does not overwrite these fields for type 12, so
                                    // the target survives until state 1 begins.
                                    spriteData[l1][7] = (short) (player.posX - spriteSize[12][0] / 2);
                                    spriteData[l1][8] = (short) (player.posY - spriteSize[12][1] / 2 - 15);
                                }
                            }
                            break;

                        case 2: // '\002'
                            // lastFrame was not reset on entering state 2, so it ends once elapsed
                            // / 3 reaches 6, at elapsed 18.
                            if ((frame - lastFrame[k]) / 3 >= altFrameSeqs[11].length) {
                                spriteData[k][9] = 0;
                                lastFrame[k] = frame;
                                resetVelocity(k);
                            }
                            break;
                    }
                    break;

                case 12: // '\f'
                    switch (spriteData[k][9]) {
                        case 0: // '\0'
                            // Type 12 climbs 10 pixels a frame from 20. It passes 401 at elapsed
                            // 39 (410), when it jumps to the target in fields 7 and 8 and state 1
                            // starts. In state 1 the height 401 - 10 * elapsed reaches 0 or less
                            // at elapsed 41. State 2 then plays the 4-entry impact sequence at 3
                            // frames each, so the sprite parks itself in reviveList at elapsed 12.
                            if (20 + (frame - lastFrame[k]) * 10 >= 401) {
                                spriteData[k][9] = 1;
                                lastFrame[k] = frame;
                                spriteData[k][3] = spriteData[k][7];
                                spriteData[k][4] = spriteData[k][8];
                            }
                            break;

                        case 1: // '\001'
                            if (401 - (frame - lastFrame[k]) * 10 <= 0) {
                                spriteData[k][9] = 2;
                                lastFrame[k] = frame;
                            }
                            break;

                        case 2: // '\002'
                            if ((frame - lastFrame[k]) / 3 >= frameSeqs[12].length) {
                                hit[k] = true;
                                if (reviveList == null) {
                                    reviveList = new short[SPAWN_LIST_SIZE];
                                }
                                reviveList[reviveCount] = (short) k;
                                reviveCount++;
                            }
                            break;
                    }
                    break;

                default:
                    break;
            }
            // During the stun only type 5 and an airborne type 8 keep moving.
            if (!stunActive || i1 == 5 || i1 == 8 && spriteData[k][9] > 0) {
                // Velocities are in tenths of a pixel; the leftover tenths are carried in fields 11 and 12
                int speed = MainCanvas.timeScale;
                int moveX = spriteData[k][1] * speed;
                int stepX;
                // With speed 1 and timeScale 4, the first update carries 4 tenths (step 0,
                // remainder 4) and the second 8 (step 0). The third reaches 12, so the sprite
                // steps 1 pixel and keeps remainder 2. For a negative speed the remainder is
                // stored as a positive amount and subtracted, and truncation toward zero keeps the
                // steps symmetric. A zero speed keeps its remainder and moves 0.
                if (spriteData[k][1] > 0) {
                    int sum = moveX + spriteData[k][11];
                    spriteData[k][11] = (short) (sum % 10);
                    stepX = sum / 10;
                } else {
                    int sum = moveX - spriteData[k][11];
                    spriteData[k][11] = (short) (-sum % 10);
                    stepX = sum / 10;
                }
                spriteData[k][3] += stepX;
                int moveY = spriteData[k][2] * speed;
                int stepY;
                if (spriteData[k][2] > 0) {
                    int sum = moveY + spriteData[k][12];
                    spriteData[k][12] = (short) (sum % 10);
                    stepY = sum / 10;
                } else {
                    int sum = moveY - spriteData[k][12];
                    spriteData[k][12] = (short) (-sum % 10);
                    stepY = sum / 10;
                }
                spriteData[k][4] += stepY;
            }
            // Types 5 and 9 ignore the tile map; every other moving sprite asks it for a collision
            // code over its collision box and bounces on any positive code.
            if (i1 != 5 && i1 != 9) {
                if (GameWorld.tileMap != null) {
                    int direction = GameWorld.tileMap.getCollision(spriteData[k][3] + spriteBounds[i1][0], spriteData[k][4] + spriteBounds[i1][1], spriteBounds[i1][2], spriteBounds[i1][3]);
                    if (direction > 0) {
                        bounce(k, direction);
                    }
                }
            }
        }

        // Each emitter slot with a nonzero effectTime launches type 5 sprites. After a launch
        // attempt effectFlag stays down for half the period in field 4, then goes up. The next
        // attempt comes once more than the full period has passed since the last one. Field 5 is
        // the percent chance of launching, with 0 meaning every attempt. The sprite starts at
        // fields 0 and 1 with velocity from fields 2 and 3, reusing a parked slot from killList
        // when there is one.
        for (byte slot = 0; slot < effectData.length; slot++) {
            if (effectTime[slot] == 0) {
                continue;
            }
            if (effectFlag[slot]) {
                if (frame - effectTime[slot] > effectData[slot][4]) {
                    effectFlag[slot] = false;
                    effectTime[slot] = frame;
                    if (effectData[slot][5] == 0 || ImageTools.randomInt(100) < effectData[slot][5]) {
                        if (killCount > 0) {
                            setPosition(killList[killCount - 1], effectData[slot][0], effectData[slot][1]);
                            setVelocity(killList[killCount - 1], effectData[slot][2], effectData[slot][3]);
                            hit[killList[killCount - 1]] = false;
                            killCount--;
                        } else {
                            spawnWithVelocity(5, effectData[slot][0], effectData[slot][1], effectData[slot][2], effectData[slot][3]);
                        }
                    }
                }
            } else if (frame - effectTime[slot] > effectData[slot][4] / 2) {
                effectFlag[slot] = true;
            }
        }

        // The bonus wave runs on the third update argument. After a wave bonusToggle stays down
        // for 10 ticks, and the next wave comes once more than 100 ticks have passed, so a wave at
        // tick 500 is followed by one at 601. A wave sends type 5 sprites right at speed 3 from
        // left of the screen, in four lanes 75 pixels apart starting at y 120. One lane is left
        // empty, and a second when another randomInt(4) draw is 0; that second lane may be the
        // same one.
        if (bonusActive) {
            if (bonusToggle) {
                if (j - bonusTime > 100) {
                    bonusToggle = false;
                    bonusTime = j;
                    int k2 = ImageTools.randomInt(4);

                    int l2 = -1;
                    if (ImageTools.randomInt(4) == 0) {
                        l2 = ImageTools.randomInt(4);
                    }

                    for (int i3 = 0; i3 < 4; i3++) {
                        if (i3 == k2 || i3 == l2) {
                            continue;
                        }
                        if (killCount > 0) {
                            setPosition(killList[killCount - 1], -50 - ImageTools.randomInt(3) * 10, 120 + i3 * 75 + ImageTools.randomInt(20));
                            setVelocity(killList[killCount - 1], 3, 0);
                            hit[killList[killCount - 1]] = false;
                            killCount--;
                        } else {
                            spawnWithVelocity(5, -50 - ImageTools.randomInt(3) * 10, 120 + i3 * 75 + ImageTools.randomInt(20), 3, 0);
                        }
                    }

                }
            } else if (j - bonusTime > 10) {
                bonusToggle = true;
            }
        }

        for (int l3 = 0; l3 < MAX_SPRITES; l3++) {
            // Slots spawned or reused during this update by drops, shots or emitters still have
            // lastFrame 0; stamping them now starts their timers at this frame rather than at the
            // next update.
            if (active[l3] && !hit[l3] && !dying[l3] && lastFrame[l3] == 0) {
                lastFrame[l3] = frame;
            }
        }

        if (!player.alive) {
            return;
        }
        for (int i4 = 0; i4 < MAX_SPRITES; i4++) {
            if (!active[i4] || hit[i4] || dying[i4]) {
                continue;
            }
            int j4 = spriteData[i4][6];
            boolean collides = false;
            // Types 8, 9, 10 and 12 cannot touch the player while computeOffset puts them more
            // than 40 pixels up. The third update argument is no longer needed, so its variable
            // now holds that height.
            if ((j = computeOffset(i4)) > 40 && (j4 == 12 || j4 == 9 || j4 == 8 || j4 == 10)) {
                collides = false;
            } else {
                collides = player.hitTest(spriteData[i4][3] + spriteBounds[j4][0], spriteData[i4][4] + spriteBounds[j4][1], spriteBounds[j4][2], spriteBounds[j4][3]);
            }
            if (collides) {
                // While the hero's shield is up, only type 4 still pushes the player; every other
                // contact is ignored.
                if (Hero.shieldActive) {
                    if (j4 == 4) {
                        aimAt(i4);
                        player.moveBy(velX, velY, false);
                    }
                    continue;
                }
                // Type 3 only stops the player and type 4 pushes without damage. Every other type
                // deals damage at most once per 21 frames per sprite, tracked in hitTime, and
                // pushes with the third moveBy argument true.
                switch (j4) {
                    case 3: // '\003'
                        player.stop();
                        break;

                    case 4: // '\004'
                        aimAt(i4);
                        player.moveBy(velX, velY, false);
                        break;

                    case 0: // '\0'
                    case 1: // '\001'
                    case 2: // '\002'
                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                    case 8: // '\b'
                    case 9: // '\t'
                    case 10: // '\n'
                    case 11: // '\013'
                    case 12: // '\f'
                        if (frame - hitTime[i4] > 20) {
                            hitTime[i4] = frame;
                            player.takeDamage();
                        }
                        aimAt(i4);
                        player.moveBy(velX, velY, true);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public final void paint(Graphics graphics, int i) {
        // Draws the active sprite holding the given draw id. Ids of 0 or less are ignored, since 0
        // is what spawn stores without a slot pool and what a released slot keeps.
        if (i <= 0) {
            return;
        }
        int j = spriteData.length;

        for (int k = 0; k < j; k++) {
            if (active[k] && spriteData[k][5] == i) {
                paintSprite2(graphics, k);
                return;
            }
        }
    }

    final void paintSprite2(Graphics graphics, int i) {
        if (hit[i]) {
            return;
        }

        // Screen position is world position minus the tile map's view origin, or the world
        // position itself when there is no map.
        int j = spriteData[i][3] - (GameWorld.tileMap != null ? GameWorld.tileMap.viewX : 0);
        int k = spriteData[i][4] - (GameWorld.tileMap != null ? GameWorld.tileMap.viewY : 0);
        int offsetY = 0;
        short type = spriteData[i][6];

        if (null == loadSprite(type)) {
            return;
        }
        byte[] seq = null;

        // A falling sprite shows its death sequence at 6 frames per entry; type 7 instead holds
        // frame 17 or 8, by the sign of its horizontal speed.
        if (dying[i]) {
            seq = deathSeqs[type];
            sprites[type].setFrame(seq[(frame - lastFrame[i]) / 6 % seq.length]);
            if (type == 7) {
                if (spriteData[i][1] < 0) {
                    sprites[type].setFrame(17);
                } else {
                    sprites[type].setFrame(8);
                }
            }

            boolean finished = false;
            // Types 3, 4, 5, 8, 9 and 12 start sinking after 4 frames and the rest after 20, the
            // same split spawn stores in field 13 for paintEffects. Past the delay offsetY falls
            // by 15 per frame, and setting hidden hands the drawing over to paintEffects.
            int delay = 20;
            switch (type) {
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 8: // '\b'
                case 9: // '\t'
                case 12: // '\f'
                    delay = 4;
                    break;
            }
            if (frame - lastFrame[i] > delay) {
                offsetY = -(frame - lastFrame[i] - delay) * 15;
                hidden[i] = true;
            }
            // The fall finishes once elapsed time passes the delay plus one frame per 15 pixels of
            // height plus one; for type 0, 35 pixels high with delay 20, that is elapsed 24.
            if (frame - lastFrame[i] > delay + spriteSize[type][1] / 15 + 1) {
                finished = true;
            }
            if (finished) {
                // Releasing the draw id and zeroing field 5 stops paint from finding this slot
                // again, so the effect, hit record and score come once through paint. The slot
                // stays active until paintEffects removes it.
                if (GameWorld.slotPool != null) {
                    GameWorld.slotPool.release(spriteData[i][5]);
                }
                spriteData[i][5] = 0;
                boolean explode = true;
                switch (type) {
                    case 3: // '\003'
                        explode = false;
                        break;
                }
                player.addEffect(spriteData[i][3] + spriteBounds[type][0] + spriteBounds[type][2] / 2, spriteData[i][4] + spriteBounds[type][1] + spriteBounds[type][3] / 2, spriteData[i][10], explode);
                if (!Demo.running) {
                    player.addHitRecord(spriteData[i][3] + spriteSize[type][0] / 2 - 10, spriteData[i][4] + spriteBounds[type][1], spriteData[i][0]);
                    // Score class comes from field 0, set by spawn: class 0 gives 25, 1 gives 50,
                    // 2 gives 100 and 3 gives 200. No score or hit record is kept while the demo
                    // runs.
                    switch (spriteData[i][0]) {
                        case 0: // '\0'
                            Hero.score += 25;
                            break;

                        case 1: // '\001'
                            Hero.score += 50;
                            break;

                        case 2: // '\002'
                            Hero.score += 100;
                            break;

                        case 3: // '\003'
                            Hero.score += 200;
                            break;
                    }
                }
            }
        } else {
            // A live sprite's offsetY is its height above ground from computeOffset. Animation
            // frames are elapsed frames since lastFrame divided by a per-type hold time, modulo
            // the sequence length. A type 0 sprite 10 frames in shows frameSeqs[0][10 / 3 % 6],
            // entry 3, which is frame 2.
            offsetY = computeOffset(i);
            switch (type) {
                case 7: // '\007'
                    seq = spriteData[i][1] < 0 ? altFrameSeqs[type] : frameSeqs[type];
                    // Type 7 picks its sequence by facing, and while charging above speed 2 it
                    // advances every 2 frames instead of every 4.
                    sprites[type].setFrame(seq[(frame - lastFrame[i]) / (Math.abs(spriteData[i][1]) > 2 ? 2 : 4) % seq.length]);
                    break;

                case 0: // '\0'
                    seq = frameSeqs[type];
                    sprites[type].setFrame(seq[(frame - lastFrame[i]) / 3 % seq.length]);
                    break;

                case 5: // '\005'
                    seq = frameSeqs[type];
                    sprites[type].setFrame(seq[(frame - lastFrame[i]) / 6 % seq.length]);
                    break;

                case 1: // '\001'
                    // Type 1 picks its sequence by horizontal direction and type 2, below, by
                    // vertical direction.
                    seq = spriteData[i][1] > 0 ? frameSeqs[type] : altFrameSeqs[type];
                    sprites[type].setFrame(seq[(frame - lastFrame[i]) / 4 % seq.length]);
                    break;

                case 2: // '\002'
                    seq = spriteData[i][2] > 0 ? frameSeqs[type] : altFrameSeqs[type];
                    sprites[type].setFrame(seq[(frame - lastFrame[i]) / 6 % seq.length]);
                    break;

                case 6: // '\006'
                    switch (spriteData[i][9]) {
                        case 0: // '\0'
                            seq = frameSeqs[type];
                            break;

                        case 1: // '\001'
                            seq = altFrameSeqs[type];
                            break;
                    }
                    sprites[type].setFrame(seq[(frame - lastFrame[i]) / 4 % seq.length]);
                    break;

                case 8: // '\b'
                    switch (spriteData[i][9]) {
                        case 0: // '\0'
                            seq = frameSeqs[type];
                            sprites[type].setFrame(seq[(frame - lastFrame[i]) / 6 % seq.length]);
                            break;

                        case 2: // '\002'
                            seq = altFrameSeqs[type];
                            sprites[type].setFrame(seq[(frame - lastFrame[i]) / 4 % seq.length]);
                            break;

                        case 1: // '\001'
                        case 3: // '\003'
                            seq = altFrameSeqs[type];
                            sprites[type].setFrame(seq[(frame - lastFrame[i]) / 4 % seq.length]);
                            break;
                    }
                    break;

                case 9: // '\t'
                    switch (spriteData[i][9]) {
                        case 0: // '\0'
                            sprites[type].setFrame(0);
                            break;

                        case 1: // '\001'
                            seq = altFrameSeqs[type];
                            sprites[type].setFrame(seq[(frame - lastFrame[i]) / 3 % seq.length]);
                            break;
                    }
                    break;

                case 10: // '\n'
                    switch (spriteData[i][9]) {
                        case 0: // '\0'
                        case 1: // '\001'
                            seq = frameSeqs[type];
                            sprites[type].setFrame(seq[0]);
                            break;

                        case 2: // '\002'
                            seq = frameSeqs[type];
                            sprites[type].setFrame(seq[(frame - lastFrame[i]) / 3 % seq.length]);
                            break;
                    }
                    break;

                case 11: // '\013'
                    switch (spriteData[i][9]) {
                        case 0: // '\0'
                            seq = frameSeqs[type];
                            sprites[type].setFrame(seq[(frame - lastFrame[i]) / 7 % seq.length]);
                            break;

                        case 1: // '\001'
                        case 2: // '\002'
                            seq = altFrameSeqs[type];
                            sprites[type].setFrame(seq[(frame - lastFrame[i]) / 3 % seq.length]);
                            break;
                    }
                    break;

                case 12: // '\f'
                    switch (spriteData[i][9]) {
                        case 0: // '\0'
                            sprites[type].setFrame(0);
                            break;

                        case 1: // '\001'
                            sprites[type].setFrame(1);
                            break;

                        case 2: // '\002'
                            seq = frameSeqs[type];
                            sprites[type].setFrame(seq[(frame - lastFrame[i]) / 3 % seq.length]);
                            break;
                    }
                    break;
            }
        }

        // The layer is placed offsetY pixels above the ground position. When offsetY is negative,
        // the clip keeps the drawing inside the sprite's own box at ground level, and the clip is
        // restored to the full screen afterwards.
        sprites[type].setPosition(j, k - offsetY);
        if (!hidden[i] && ImageTools.rectsOverlap(j, k - offsetY, spriteSize[type][0], spriteSize[type][1], 0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
            if (offsetY < 0) {
                graphics.setClip(j, k, spriteSize[type][0], spriteSize[type][1]);
            }
            // A type 12 is drawn only while its ground-level box is on screen, however high it is.
            if (type != 12 || ImageTools.rectsOverlap(j, k, spriteSize[type][0], spriteSize[type][1], 0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                sprites[type].paint(graphics);
            }

            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        if (stunActive && !dying[i] && showHp[i] && (type != 8 || type != 8 || offsetY <= 0) && (type != 10 || type != 10 || spriteData[i][9] >= 2)) {
            // The stun badge is 23 by 11 pixels, centred over the sprite and 6 pixels above its
            // ground-level top. Its clip is cut to the screen: with hpY -3 the clip starts at 0,
            // and with hpX 230 on a 240-wide screen it is 10 wide.
            hpX = j + spriteSize[type][0] / 2 - 11;
            hpY = k - 6;
            if (ImageTools.rectsOverlap(hpX, hpY, 23, 11, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                graphics.setClip(hpX > 0 ? hpX : 0, hpY > 0 ? hpY : 0, hpX + 23 < GameConfig.screenWidth ? 23 : GameConfig.screenWidth - hpX, hpY + 11 < GameConfig.screenHeight ? 11 : GameConfig.screenHeight - hpY);
                // effectImage holds 11-pixel frames stacked vertically. The clip shows one of
                // them, cycling through 3 every 4 frames since the stun began. Example: 10 frames
                // in, 10 / 4 % 3 = 2, shifting the image up 22.
                graphics.drawImage(effectImage, hpX, hpY - ((frame - stunStartFrame) / 4 % 3 * 11), 0);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
        }
        // Terrain check: 1-4 give a bounce direction, 5-8 make the sprite fall
        checkTerrain:
        if (!dying[i]) {
            int hazard;
            switch (type) {
                // Type 5 skips the bounce codes and only reaches the hole check after this switch.
                case 5: // '\005'
                    break;

                // Type 7 bounces only at walking speed, so a charge carries it past codes 1 to 4;
                // holes still make it fall.
                case 7: // '\007'
                    switch (hazard = Hero.effectManager.hazardCode(spriteData[i][3] + spriteBounds[type][0], spriteData[i][4] + spriteBounds[type][1], spriteBounds[type][2], spriteBounds[type][3])) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (2 >= Math.abs(spriteData[i][1])) {
                                bounce(i, hazard);
                            }
                            break;

                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            dying[i] = true;
                            lastFrame[i] = frame;
                            spriteData[i][10] = fallHole;
                            break;

                        default:
                            break;
                    }
                    break checkTerrain;

                case 8: // '\b'
                    // Type 8 is tested only on the ground (state 0) or coming down (state 2).
                    // Coming down, a hole code becomes the matching bounce code by subtracting 4,
                    // so it cannot land in a hole; on the ground it falls in.
                    if (spriteData[i][9] != 1 && spriteData[i][9] != 3) {
                        switch (hazard = Hero.effectManager.hazardCode(spriteData[i][3] + spriteBounds[type][0], spriteData[i][4] + spriteBounds[type][1], spriteBounds[type][2], spriteBounds[type][3])) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                if (spriteData[i][9] == 2) {
                                    bounce(i, hazard);
                                }
                                break;

                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                if (spriteData[i][9] == 2) {
                                    bounce(i, hazard - 4);
                                    break;
                                }
                                dying[i] = true;
                                lastFrame[i] = frame;
                                spriteData[i][10] = fallHole;
                                break;

                            default:
                                break;
                        }
                    }
                    break checkTerrain;

                case 12: // '\f'
                    // Type 12 skips the test when higher than 5 pixels in states 0 and 1, and in
                    // any later state; near the ground it can only fall into a hole, through the
                    // check after this switch.
                    if (spriteData[i][9] < 2 && offsetY > 5 || spriteData[i][9] > 1) {
                        break checkTerrain;
                    }
                    break;

                case 9: // '\t'
                    // Type 9 is tested for holes only once it is within 1 pixel of the ground, and
                    // in state 1 only during its first 2 frames.
                    if (spriteData[i][9] == 0 && offsetY > 1 || spriteData[i][9] == 1 && frame - lastFrame[i] > 2) {
                        break checkTerrain;
                    }
                    break;

                case 10: // '\n'
                    // Type 10 is tested only in state 2, while walking, where it shares the
                    // default handling.
                    if (spriteData[i][9] < 2) {
                        break checkTerrain;
                    }
                    // fall through

                default:
                    // Types 0, 1, 2, 3, 4, 6 and 11 bounce on codes 1 to 4 and fall on codes 5 to
                    // 8.
                    switch (hazard = Hero.effectManager.hazardCode(spriteData[i][3] + spriteBounds[type][0], spriteData[i][4] + spriteBounds[type][1], spriteBounds[type][2], spriteBounds[type][3])) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            bounce(i, hazard);
                            break;

                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            dying[i] = true;
                            lastFrame[i] = frame;
                            spriteData[i][10] = fallHole;
                            break;

                        default:
                            break;
                    }
                    break checkTerrain;
            }
            switch (Hero.effectManager.hazardCode(spriteData[i][3] + spriteBounds[type][0], spriteData[i][4] + spriteBounds[type][1], spriteBounds[type][2], spriteBounds[type][3])) {
                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                    // A fall starts the sinking timer from this frame and records the current
                    // fallHole in field 10, which is later passed to player.addEffect and
                    // drawClippedLayer.
                    dying[i] = true;
                    lastFrame[i] = frame;
                    spriteData[i][10] = fallHole;
                    break;

                default:
                    break;
            }
        }
        // Fields 7 and 8 remember where the sprite was last painted, and bounce moves it back
        // there on a blocked axis; type 12 keeps its landing target in them instead.
        if (type != 12) {
            spriteData[i][7] = spriteData[i][3];
            spriteData[i][8] = spriteData[i][4];
        }
    }

    /**
     * Draws the shadow of the active sprite holding the given draw id; unlike paint, it does not
     * reject ids of 0 or less.
     */
    public final void paintFocus(Graphics graphics, int i) {
        int j = spriteData.length;

        for (int k = 0; k < j; k++) {
            if (active[k] && spriteData[k][5] == i) {
                paintShadow(graphics, k);
                return;
            }
        }
    }

    /**
     * Shadows are centred under the sprite at ground level, ignoring computeOffset, so airborne
     * sprites keep their shadow on the ground. Types 5 and 7 use shadowImage3, 18 pixels above the
     * box bottom, and types 2, 4 and 11 get none. Types 9, 10 and 12 use shadowImage2, and the
     * rest use shadowImage with its left edge 15 pixels left of centre.
     */
    final void paintShadow(Graphics graphics, int i) {
        if (dying[i] || hit[i]) {
            return;
        }
        short type = spriteData[i][6];
        loadSprite(type);
        int j = GameWorld.tileMap != null ? GameWorld.tileMap.viewX : 0;
        int k = GameWorld.tileMap != null ? GameWorld.tileMap.viewY : 0;
        switch (type) {
            case 5: // '\005'
            case 7: // '\007'
                if (ImageTools.rectsOverlap(spriteData[i][3] - j + spriteSize[type][0] / 2 - shadowImage3.getWidth() / 2, spriteData[i][4] - k + spriteSize[type][1] - 18, shadowImage3.getWidth(), shadowImage3.getHeight(), 0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                    graphics.drawImage(shadowImage3, spriteData[i][3] - j + spriteSize[type][0] / 2 - shadowImage3.getWidth() / 2, spriteData[i][4] - k + spriteSize[type][1] - 18, 0);
                }
                break;

            case 2: // '\002'
            case 4: // '\004'
            case 11: // '\013'
                break;

            case 12: // '\f'
                // Type 12 has no shadow after landing (state 2) and type 9 none in state 1.
                // Otherwise both fall through to shadowImage2, centred 18 pixels above the bottom,
                // while type 10 places it 15 left of centre and 10 above the bottom.
                if (type == 12 && spriteData[i][9] > 1) {
                    break;
                }
                // fall through

            case 9: // '\t'
                if (type == 9 && spriteData[i][9] == 1) {
                    break;
                }
                // fall through

            case 10: // '\n'
                if (type != 10) {
                    if (ImageTools.rectsOverlap(spriteData[i][3] - j + spriteSize[type][0] / 2 - shadowImage2.getWidth() / 2, spriteData[i][4] - k + spriteSize[type][1] - 18, shadowImage2.getWidth(), shadowImage2.getHeight(), 0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                        graphics.drawImage(shadowImage2, spriteData[i][3] - j + spriteSize[type][0] / 2 - shadowImage2.getWidth() / 2, spriteData[i][4] - k + spriteSize[type][1] - 18, 0);
                    }
                    break;
                }
                if (ImageTools.rectsOverlap(spriteData[i][3] - j + spriteSize[type][0] / 2 - 15, spriteData[i][4] - k + spriteSize[type][1] - 10, shadowImage2.getWidth(), shadowImage2.getHeight(), 0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                    graphics.drawImage(shadowImage2, spriteData[i][3] - j + spriteSize[type][0] / 2 - 15, spriteData[i][4] - k + spriteSize[type][1] - 10, 0);
                }
                break;

            default:
                if (ImageTools.rectsOverlap(spriteData[i][3] - j + spriteSize[type][0] / 2 - 15, spriteData[i][4] - k + spriteSize[type][1] - 18, shadowImage.getWidth(), shadowImage.getHeight(), 0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                    graphics.drawImage(shadowImage, spriteData[i][3] - j + spriteSize[type][0] / 2 - 15, spriteData[i][4] - k + spriteSize[type][1] - 18, 0);
                }
                break;
        }
    }

    /**
     * Takes the first inactive slot in index order and returns its index, or -1 when all 41 are in
     * use. The draw id comes from GameWorld.slotPool; without a pool it is 0, and paint will not
     * draw the sprite. lastFrame starts at 0 so update stamps it on its next pass. The velocity
     * gets the type's default from resetVelocity, which callers may override.
     */
    public final int spawn(int type, int x, int y) {
        int l = spriteData.length;

        for (int i1 = 0; i1 < l; i1++) {
            if (active[i1]) {
                continue;
            }
            active[i1] = true;
            spriteData[i1][3] = (short) x;
            spriteData[i1][4] = (short) y;
            spriteData[i1][5] = (short) (GameWorld.slotPool != null ? GameWorld.slotPool.acquire(this) : 0);
            spriteData[i1][6] = (short) type;
            spriteData[i1][9] = 0;
            spriteData[i1][10] = 0;
            spriteData[i1][11] = 0;
            spriteData[i1][12] = 0;
            // Score class by type: 0, 6, 7, 8 and 12 are class 3, 1 and 2 class 1, and 5, 9, 10
            // and 11 class 2. Types 3, 4 and any other type are class 0.
            switch (spriteData[i1][6]) {
                case 0: // '\0'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 12: // '\f'
                    spriteData[i1][0] = 3;
                    break;

                case 1: // '\001'
                case 2: // '\002'
                    spriteData[i1][0] = 1;
                    break;

                case 5: // '\005'
                case 9: // '\t'
                case 10: // '\n'
                case 11: // '\013'
                    spriteData[i1][0] = 2;
                    break;

                default:
                    spriteData[i1][0] = 0;
                    break;
            }
            resetVelocity(i1);
            hit[i1] = false;
            dying[i1] = false;
            hidden[i1] = false;
            hitTime[i1] = 0;
            lastFrame[i1] = 0;
            switch (type) {
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 6: // '\006'
                case 7: // '\007'
                    // flagSet types freeze during the stun.
                    flagSet[i1] = true;
                    break;

                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 8: // '\b'
                case 9: // '\t'
                case 10: // '\n'
                case 11: // '\013'
                default:
                    flagSet[i1] = false;
                    break;
            }
            // Field 13 is the delay before a falling sprite sinks, read by paintEffects; the
            // 4-frame types match the short delay chosen in paintSprite2.
            switch (type) {
                case 5: // '\005'
                case 8: // '\b'
                case 9: // '\t'
                case 3: // '\003'
                case 4: // '\004'
                case 12: // '\f'
                    spriteData[i1][13] = 4;
                    break;

                default:
                    spriteData[i1][13] = 20;
                    break;
            }

            // Types 3, 4, 5, 9 and 12 get neither the stun badge nor a part in allDead.
            switch (type) {
                default:
                    showHp[i1] = true;
                    break;

                case 5: // '\005'
                case 9: // '\t'
                case 3: // '\003'
                case 4: // '\004'
                case 12: // '\f'
                    showHp[i1] = false;
                    break;
            }

            switch (type) {
                default:
                    collidable[i1] = true;
                    break;

                case 5: // '\005'
                case 9: // '\t'
                case 3: // '\003'
                case 4: // '\004'
                case 12: // '\f'
                    collidable[i1] = false;
                    break;
            }

            return i1;
        }
        return -1;
    }

    public final int spawnWithVelocity(int type, int x, int y, int vx, int vy) {
        // The default velocity is replaced only when a slot was found; -1 is still returned when
        // the pool is full.
        int slot = spawn(type, x, y);

        if (slot >= 0) {
            spriteData[slot][1] = (short) vx;
            spriteData[slot][2] = (short) vy;
        }
        return slot;
    }

    final void setPosition(int slot, int x, int y) {
        spriteData[slot][3] = (short) x;
        spriteData[slot][4] = (short) y;
    }

    /**
     * Claims the first free emitter slot and arms it with effectTime 1 and effectFlag up. It
     * stores y from the second argument, the period from the fifth and the chance from the sixth.
     * Every emitter launches from x -50, moving right at speed 3. Because effectTime is 1, the
     * first attempt comes at the first update after frame exceeds the period plus 1. When all 7
     * slots are taken, nothing happens.
     */
    final void addEffect(int i, int j, int k, int l, int i1, int j1) {
        for (byte slot = 0; slot < effectData.length; slot++) {
            if (effectTime[slot] == 0) {
                effectTime[slot] = 1;
                effectFlag[slot] = true;
                effectData[slot][0] = -50;
                effectData[slot][1] = (short) j;
                effectData[slot][2] = 3;
                effectData[slot][3] = 0;
                effectData[slot][4] = (short) i1;
                effectData[slot][5] = (short) j1;
                return;
            }
        }
    }

    /**
     * Empties the pool for a new round while keeping the arrays. Counters and the stun, pulse and
     * bonus state are reset, every slot is freed through removeSprite, and every emitter is
     * disarmed. Layers and images are dropped so loadSprite rebuilds them. killList is dropped and
     * reallocated later; the pending and revive arrays are kept with their counts zeroed. While
     * the demo runs, removeSprite reports each of the 41 slots to Demo, active or not.
     */
    final void clearAll() {
        reviveCount = 0;
        pendingCount = 0;
        killList = null;
        killCount = 0;
        bonusTime = 0;
        baseFrame = 0;
        stunStartFrame = 0;
        stunActive = false;
        flashFlag = false;
        bonusActive = false;
        for (int i = 0; i < MAX_SPRITES; i++) {
            removeSprite(i);
        }

        for (byte slot = 0; slot < effectData.length; slot++) {
            effectTime[slot] = 0;
        }

        if (sprites != null) {
            for (byte idx = 0; idx < sprites.length; idx++) {
                sprites[idx] = null;
            }

        }
        sprites = null;
        if (images != null) {
            for (byte idx = 0; idx < images.length; idx++) {
                images[idx] = null;
            }

        }
        images = null;
    }

    final void setMapSize(int width, int height) {
        mapWidth = width;
        mapHeight = height;
    }

    /**
     * Computes into velX and velY the push given to the player on contact. The direction runs from
     * the sprite's box centre to the player, scaled so the longer axis has the type's strength (4,
     * 6, 5 or 7). The shorter axis is proportional, with k as the axis ratio times 1000. With dx
     * 20, dy 10 and strength 7, k is 500, giving 7 and 500 * 7 / 1000 = 3. The sprite's own
     * velocity is then added.
     */
    private void aimAt(int i) {
        short type = spriteData[i][6];
        int j = 7;
        switch (type) {
            case 0: // '\0'
            case 9: // '\t'
            case 10: // '\n'
                j = 4;
                break;

            case 1: // '\001'
            case 2: // '\002'
            case 8: // '\b'
                j = 6;
                break;

            case 4: // '\004'
                j = 5;
                break;

            default:
                break;
        }
        velX = player.posX - ((int) spriteData[i][3] + spriteBounds[type][0] + spriteBounds[type][2] / 2);
        velY = player.posY - ((int) spriteData[i][4] + spriteBounds[type][1] + spriteBounds[type][3] / 2);
        if (velX != 0 && velY != 0) {
            int k = Math.abs(velY * 1000 / velX);
            if (Math.abs(velX) > Math.abs(velY)) {
                velX = (velX > 0 ? 1 : -1) * j;
                velY = (velY > 0 ? 1 : -1) * k * j / 1000;
            } else {
                velX = (velX > 0 ? 1 : -1) * j * 1000 / k;
                velY = (velY > 0 ? 1 : -1) * j;
            }
        } else if (velX == 0 && velY == 0) {
            // When the centres coincide, the push reverses the player's own motion.
            velX = -player.velocityX;
            velY = -player.velocityY;
        } else if (velX == 0) {
            if (velY > 0) {
                velY = j;
            } else {
                velY = -j;
            }
        } else if (velX > 0) {
            velX = j;
        } else {
            velX = -j;
        }

        velX += spriteData[i][1];
        velY += spriteData[i][2];
        // Types 5 and 7 replace the vertical push with a third of the horizontal one, negated when
        // the player is above the box centre: velX 9 gives 3 with the player below and -3 with the
        // player above.
        if (type == 7 || type == 5) {
            velY = player.posY - ((int) spriteData[i][4] + spriteBounds[type][1] + spriteBounds[type][3] / 2) > 0 ? velX / 3 : -velX / 3;
        }
    }

    /**
     * Frees a slot: its flags are cleared, the draw id is returned to the slot pool and field 5 is
     * set to 0. The remaining fields are left as they are and rewritten by spawn.
     */
    private void removeSprite(int i) {
        if (Demo.running) {
            Demo.onSpriteRemoved();
        }
        hitTime[i] = 0;
        dying[i] = false;
        hit[i] = false;
        hidden[i] = false;
        active[i] = false;
        if (GameWorld.slotPool != null) {
            GameWorld.slotPool.release(spriteData[i][5]);
        }
        spriteData[i][5] = 0;
    }

    /**
     * Default velocity per type, in tenths of a pixel per timeScale unit. Types 3, 4, 6, 8 and 9
     * stand still, 5 moves right at 3, 1 and 7 move right at 1, and 2 moves down at 1. Types 0, 10
     * and 11 get a random diagonal.
     */
    private void resetVelocity(int i) {
        switch (spriteData[i][6]) {
            case 3: // '\003'
            case 4: // '\004'
            case 6: // '\006'
            case 8: // '\b'
            case 9: // '\t'
                spriteData[i][1] = 0;
                spriteData[i][2] = 0;
                break;

            case 5: // '\005'
                spriteData[i][1] = 3;
                spriteData[i][2] = 0;
                break;

            case 0: // '\0'
            case 10: // '\n'
            case 11: // '\013'
                // Doubling a randomInt(2) result of 0 or 1 and subtracting 1 gives -1 or 1, so
                // each axis gets speed 1 with a random sign.
                spriteData[i][1] = (short) ((ImageTools.randomInt(2) << 1) - 1);
                spriteData[i][2] = (short) ((ImageTools.randomInt(2) << 1) - 1);
                break;

            case 1: // '\001'
            case 7: // '\007'
                spriteData[i][1] = 1;
                spriteData[i][2] = 0;
                break;

            case 2: // '\002'
                spriteData[i][1] = 0;
                spriteData[i][2] = 1;
                break;

            default:
                spriteData[i][1] = 0;
                spriteData[i][2] = 0;
                break;
        }
    }

    /**
     * Handles a blocked move with the direction code j from the tile map or hazard test. The codes
     * name diagonal headings for setDirection: 1 is +x +y, 2 is -x +y, 3 is -x -y, 4 is +x -y.
     */
    private void bounce(int i, int j) {
        short vx = spriteData[i][1];
        short vy = spriteData[i][2];

        // k is the quadrant of the current heading in those codes, with a zero component counted
        // as negative, and i1 is the opposite quadrant: 1 and 3 swap, as do 2 and 4.
        int k = vx > 0 && vy > 0 ? 1 : vx > 0 ? 4 : vy > 0 ? 2 : 3;
        int i1 = (k + 2 - 1) % 4 + 1;
        // On each axis where the current speed points against the code, the position is rolled
        // back to fields 7 and 8, the last painted position.
        if ((j == 1 || j == 4) && vx < 0 || (j == 2 || j == 3) && vx > 0) {
            spriteData[i][3] = spriteData[i][7];
        }
        if ((j == 1 || j == 2) && vy < 0 || (j == 4 || j == 3) && vy > 0) {
            spriteData[i][4] = spriteData[i][8];
        }
        // Type 6 only turns on flash pulses; between pulses it is just rolled back.
        if (flashFlag || spriteData[i][6] != 6) {
            switch (spriteData[i][6]) {
                case 0: // '\0'
                case 6: // '\006'
                case 10: // '\n'
                case 11: // '\013'
                    // If the code already points back the way the sprite came, it turns to one of
                    // the two neighbouring quadrants instead; with i1 3, the formula gives 4 or 2.
                    // Resetting lastFrame restarts these types' state timers and animation.
                    if (i1 != j) {
                        setDirection(i, j);
                    } else {
                        setDirection(i, ((i1 + 1) + 2 * ImageTools.randomInt(2) - 1) % 4 + 1);
                    }
                    lastFrame[i] = frame;
                    break;

                case 1: // '\001'
                case 2: // '\002'
                    lastFrame[i] = frame;
                    setDirection(i, j);
                    break;

                case 7: // '\007'
                    // A charging type 7 drops back to walking speed when it is blocked.
                    if (Math.abs(spriteData[i][1]) < 3) {
                        setDirection(i, j);
                        break;
                    }
                    spriteData[i][1] /= 4;
                    lastFrame[i] = frame;
                    setDirection(i, j);
                    break;

                case 8: // '\b'
                    // Type 8 turns like the first group but keeps lastFrame, because its flight
                    // timing counts from take-off.
                    if (i1 != j) {
                        setDirection(i, j);
                    } else {
                        setDirection(i, ((i1 + 1) + 2 * ImageTools.randomInt(2) - 1) % 4 + 1);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sets only the signs of the velocity to match the heading code, keeping magnitudes, so a zero
     * component stays zero; codes outside 1 to 4 change nothing.
     */
    private void setDirection(int i, int j) {
        switch (j) {
            default:
                break;

            case 2: // '\002'
            case 3: // '\003'
                spriteData[i][1] = (short) (-Math.abs(spriteData[i][1]));
                break;

            case 1: // '\001'
            case 4: // '\004'
                spriteData[i][1] = (short) Math.abs(spriteData[i][1]);
                break;
        }
        switch (j) {
            default:
                break;

            case 3: // '\003'
            case 4: // '\004'
                spriteData[i][2] = (short) (-Math.abs(spriteData[i][2]));
                break;

            case 1: // '\001'
            case 2: // '\002'
                spriteData[i][2] = (short) Math.abs(spriteData[i][2]);
                break;
        }
    }

    /**
     * Gives a unit velocity toward the player when the player is alive, unshielded, and within 108
     * pixels of the box centre on both axes. On each axis a gap above 4 gives 1, a gap from -3 to
     * 4 gives 0, and -4 or less gives -1.
     */
    private void steer(int i, int j) {
        int k = 0;
        if (player.alive && !Hero.shieldActive && Math.abs(player.posX - (spriteData[i][3] + spriteBounds[j][0] + spriteBounds[j][2] / 2)) < 108 && Math.abs(player.posY - (spriteData[i][4] + spriteBounds[j][1] + spriteBounds[j][3] / 2)) < 108) {
            if (player.posX - (spriteData[i][3] + spriteBounds[j][0] + spriteBounds[j][2] / 2) > 4) {
                spriteData[i][1] = 1;
            } else if (player.posX - (spriteData[i][3] + spriteBounds[j][0] + spriteBounds[j][2] / 2) > -4) {
                spriteData[i][1] = 0;
            } else {
                spriteData[i][1] = -1;
            }
            if (player.posY - (spriteData[i][4] + spriteBounds[j][1] + spriteBounds[j][3] / 2) > 4) {
                spriteData[i][2] = 1;
            } else if (player.posY - (spriteData[i][4] + spriteBounds[j][1] + spriteBounds[j][3] / 2) > -4) {
                spriteData[i][2] = 0;
            } else {
                spriteData[i][2] = -1;
            }
        } else {
            k = 1;
        }
        // If the player is out of reach, or inside the dead zone so both axes are 0, each axis
        // instead gets a random -1, 0 or 1, which can again be 0 on both.
        if (spriteData[i][2] == 0 && spriteData[i][1] == 0) {
            k = 1;
        }
        if (k != 0) {
            for (int l = 1; l < 3; l++) {
                switch (ImageTools.randomInt(3)) {
                    case 0: // '\0'
                        spriteData[i][l] = -1;
                        break;

                    case 1: // '\001'
                        spriteData[i][l] = 0;
                        break;

                    case 2: // '\002'
                        spriteData[i][l] = 1;
                        break;
                }
            }

        }
    }

    /**
     * Draws the sprites marked hidden, which are sinking into a hole, relative to the view origin
     * given by the second and third arguments. Each one is freed 40 frames after its fall began.
     */
    final void paintEffects(Graphics graphics, int i, int j) {
        for (int k = 0; k < MAX_SPRITES; k++) {
            if (!hidden[k]) {
                continue;
            }
            int l = spriteData[k][3] - i;
            int i1 = spriteData[k][4] - j;
            int j1 = 0;
            short type = spriteData[k][6];
            sprites[type].setFrame(deathSeqs[type][(frame - lastFrame[k]) / 6 % deathSeqs[type].length]);
            if (type == 7) {
                if (spriteData[k][1] < 0) {
                    sprites[type].setFrame(17);
                } else {
                    sprites[type].setFrame(8);
                }
            }
            boolean started = false;
            // i2 is half the sprite height. Past the delay in field 13, the offset grows 15 pixels
            // a frame; once it passes half the height, it continues 2 pixels a frame. For type 0
            // (height 35, delay 20, i2 17) at elapsed 22 the fast rule gives -30, so the slow rule
            // applies: -30 - 2 * (22 - 20 - 3) = -28. The layer is drawn through drawClippedLayer
            // only after that switch.
            int l1 = spriteData[k][13];
            int i2 = (spriteSize[type][1] << 1) / 4;
            if (frame - lastFrame[k] > l1) {
                started = true;
                if ((j1 = -(frame - lastFrame[k] - l1) * 15) < -i2) {
                    j1 = -((i2 / 15 + 1) * 15) - ((frame - lastFrame[k] - l1 - (spriteSize[type][1] / 15 + 1)) << 1);
                }
            }
            sprites[type].setPosition(l, i1 - j1);
            if (started && j1 < -i2 && ImageTools.rectsOverlap(l, i1 - j1, spriteSize[type][0], spriteSize[type][1], 0, 0, GameConfig.screenWidth, GameConfig.screenHeight)) {
                Hero.effectManager.drawClippedLayer(graphics, sprites[type], spriteSize[type][0], spriteSize[type][1], spriteData[k][10], i, j, true, j1, i2);
            }
            // After 40 frames the slot is freed. A type 0 leaves two type 10 sprites at its left
            // and right edges with their box tops level with its own, at x and x + 6, y - 9 for
            // these sizes.
            if (frame - lastFrame[k] > 40) {
                if (type == 0) {
                    loadSprite(10);
                    spawn(10, spriteData[k][3], spriteData[k][4] + spriteBounds[0][1] - spriteBounds[10][1]);
                    spawn(10, spriteData[k][3] + spriteSize[0][0] - spriteSize[10][0], spriteData[k][4] + spriteBounds[0][1] - spriteBounds[10][1]);
                }
                hidden[k] = false;
                dying[k] = false;
                removeSprite(k);
            }
        }

    }

    /**
     * Returns a sprite's height above the ground, used to lift its drawing and to gate contact and
     * hazard tests; types not listed stay at 0.
     */
    private int computeOffset(int i) {
        int j = 0;
        short type = spriteData[i][6];
        switch (type) {
            default:
                break;

            // Type 0 bobs in a triangle wave over 12 frames: 0, 2 up to 10 for the first 6, and 10
            // down to 0 for the next 6. Shift binds looser than subtraction, so the whole
            // difference is doubled.
            case 0: // '\0'
                if ((frame - lastFrame[i]) / 6 % 2 == 0) {
                    j = (frame - lastFrame[i]) % 6 << 1;
                    break;
                }
                j = 5 - (frame - lastFrame[i]) % 6 << 1;
                break;

            // Type 10 rises 2 pixels a frame, drops from 50 at 4 pixels a frame, and while walking
            // bobs between 0 and 5 over 12 frames.
            case 10: // '\n'
                switch (spriteData[i][9]) {
                    case 0: // '\0'
                        j = frame - lastFrame[i] << 1;
                        break;

                    case 1: // '\001'
                        j = 50 - (frame - lastFrame[i] << 2);
                        break;

                    case 2: // '\002'
                        if ((frame - lastFrame[i]) / 6 % 2 == 0) {
                            j = (frame - lastFrame[i]) % 6;
                            break;
                        }
                        j = 5 - (frame - lastFrame[i]) % 6;
                        break;
                }
                break;

            // Type 12 uses the same heights update tests: 20 plus 10 per frame going up, and 401
            // minus 10 per frame coming down, clamped at 0.
            case 12: // '\f'
                switch (spriteData[i][9]) {
                    case 0: // '\0'
                        j = 20 + (frame - lastFrame[i]) * 10;
                        break;

                    case 2: // '\002'
                        j = 0;
                        break;

                    case 1: // '\001'
                        j = 401 - (frame - lastFrame[i]) * 10;
                        if (j < 0) {
                            j = 0;
                        }
                        break;
                }
                break;

            // Type 8 climbs 3 pixels a frame to 120 at elapsed 40 and holds there, also using 120
            // if elapsed is negative. From elapsed 200 it comes down 3 a frame, reaching 0 at 240.
            case 8: // '\b'
                switch (spriteData[i][9]) {
                    case 1: // '\001'
                    case 3: // '\003'
                        if (frame - lastFrame[i] < 0 || frame - lastFrame[i] > 40) {
                            j = 120;
                            break;
                        }
                        j = (frame - lastFrame[i]) * 3;
                        break;

                    case 2: // '\002'
                        j = 120 - (frame - lastFrame[i] - 200) * 3;
                        break;
                }
                break;

            // Type 9 starts 120 up and drops 5 pixels a frame.
            case 9: // '\t'
                switch (spriteData[i][9]) {
                    case 0: // '\0'
                        j = 120 - (frame - lastFrame[i]) * 5;
                        break;

                    case 1: // '\001'
                        j = 0;
                        break;
                }
                break;
        }
        return j;
    }

    final void setVelocity(int slot, int vx, int vy) {
        spriteData[slot][1] = (short) vx;
        spriteData[slot][2] = (short) vy;
    }

    /**
     * Sprite slot count; every per-slot array has this many entries.
     */
    private static final int MAX_SPRITES = 41;
    private static final int TYPE_COUNT = 13;
    /**
     * One entry per slot, since any slot holding a type 5 can be parked.
     */
    private static final int KILL_LIST_SIZE = MAX_SPRITES;
    /**
     * Capacity of pendingList for type 9 and reviveList for type 12.
     */
    private static final int SPAWN_LIST_SIZE = 16;
    private static final int MAX_EFFECTS = 7;
    private static final int EFFECT_FIELDS = 6;
    private static final int SPRITE_FIELDS = 14;
    /**
     * Fall variant copied into field 10 whenever a sprite falls; it is shared by all instances,
     * and this class only reads it.
     */
    static byte fallHole = 0;
    private int baseFrame = 0;
    boolean[] dying;
    private boolean[] hidden;
    private boolean[] flagSet;
    private boolean[] showHp;
    private boolean[] collidable;
    /**
     * Marks a slot as parked or waiting for reuse: update skips it and it is not drawn, while it
     * stays active.
     */
    private boolean[] hit;
    /**
     * Frame of this sprite's last damage to the player, for the 21-frame damage spacing.
     */
    private int[] hitTime;
    /**
     * Start frame of the current state, animation or fall; 0 means the timer has not started.
     */
    private int[] lastFrame;
    private boolean[] active;
    // Per sprite: 0 score class, 1/2 velocity, 3/4 position, 5 depth id, 6 type,
    // 7/8 previous or target position, 9 state, 10 fall variant, 11/12 movement remainders, 13 fall delay
    short[][] spriteData;
    /**
     * Frame of the emitter's last launch attempt; 0 marks the slot free.
     */
    private int[] effectTime;
    private boolean[] effectFlag;
    /**
     * Per emitter: 0 and 1 launch position, 2 and 3 launch velocity, 4 period in frames, 5 launch
     * chance in percent.
     */
    private short[][] effectData;
    /**
     * Static, so a stun started through any instance affects every instance until an update ends
     * it.
     */
    private static boolean stunActive = false;
    private Layer[] sprites;
    private Image images[];
    private static final byte EMPTY_SEQ[] = {0};
    private static final byte SEQ_A[] = {0, 1, 2, 1};
    /**
     * Animation tables are indexed by sprite type and list layer frame numbers. frameSeqs is the
     * default or one-facing sequence, altFrameSeqs the other facing or the action state, and
     * deathSeqs plays while falling; EMPTY_SEQ holds only frame 0.
     */
    private static final byte frameSeqs[][] = {{0, 1, 3, 2, 3, 1}, {0, 1, 2, 3}, {4, 5}, EMPTY_SEQ, EMPTY_SEQ, SEQ_A, {0}, {0, 1, 2, 3, 4, 5, 6, 7}, {1, 2, 1, 0}, EMPTY_SEQ, SEQ_A, {0, 1}, {2, 3, 4, 5}};
    private static final byte altFrameSeqs[][] = {frameSeqs[0], {0, 3, 2, 1}, {2, 3}, EMPTY_SEQ, EMPTY_SEQ, frameSeqs[5], {1, 2, 3, 4, 3, 2}, {9, 10, 11, 12, 13, 14, 15, 16}, {3, 4, 5, 6, 7}, {1, 2, 3}, frameSeqs[10], {2, 3, 4, 3, 2, 5}, EMPTY_SEQ};
    private static final byte deathSeqs[][] = {{4, 2}, {4, 5}, {0, 1}, EMPTY_SEQ, EMPTY_SEQ, frameSeqs[5], {5, 6}, {8}, EMPTY_SEQ, EMPTY_SEQ, {3, 2}, {6, 7}, {1}};
    /**
     * Collision box per type as x offset, y offset, width and height from the sprite's top-left
     * corner, used for tile, hazard and contact tests and to find centres.
     */
    public static final byte spriteBounds[][] = {{0, 14, 31, 20}, {4, 33, 32, 12}, {0, 0, 27, 30}, {3, 20, 30, 12}, {11, 30, 37, 23}, {2, 25, 40, 30}, {4, 38, 41, 13}, {3, 35, 34, 11}, {13, 35, 30, 25}, {26, 26, 17, 12}, {0, 23, 25, 15}, {1, 27, 40, 22}, {12, 16, 33, 26}};
    /**
     * Drawn size per type as width and height, used for centring, clipping and on-screen tests.
     */
    private static final byte spriteSize[][] = {{31, 35}, {39, 45}, {27, 30}, {36, 36}, {60, 54}, {45, 45}, {49, 56}, {40, 47}, {60, 60}, {69, 48}, {25, 38}, {42, 49}, {55, 40}};
    /**
     * Stack of parked type 5 slots, with killCount as its height.
     */
    private short killList[];
    private int killCount;
    /**
     * Stack of parked type 12 slots, reused by type 11 shots.
     */
    private short reviveList[];
    private int reviveCount;
    /**
     * Stack of parked type 9 slots, reused by type 8 drops.
     */
    private short pendingList[];
    private int pendingCount;
    private Hero player;
    private Image shadowImage;
    private Image shadowImage2;
    private Image shadowImage3;
    Image effectImage;
    /**
     * Frame number from the latest update, also read by the painting methods.
     */
    private int frame;
    private int stunStartFrame;
    /**
     * Map size used to park type 5; set by setMapSize.
     */
    private int mapWidth = 240;
    private int mapHeight = 320;
    /**
     * Enables the bonus wave in update; this class only ever clears it.
     */
    boolean bonusActive;
    private boolean bonusToggle;
    /**
     * Tick of the last bonus-wave event on the clock given by update's third argument.
     */
    private int bonusTime = 70;
    /**
     * Push computed by aimAt and passed straight to player.moveBy.
     */
    private int velX;
    private int velY;
    /**
     * Top-left corner of the stun badge for the sprite being painted.
     */
    private int hpX;
    private int hpY;
    /**
     * Pulse raised about once every 16 frames, managed at the start of update.
     */
    private boolean flashFlag;
}
