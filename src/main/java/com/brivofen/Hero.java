/*
 * Drives the player character each frame. update reads held-direction flags, set by the key
 * handlers or by a timed script, and turns a 12-step facing toward the wanted direction. It then
 * builds velocity from facing and turnStrength and moves the position with carried remainders
 * before resolving tile collisions and hit checks. Drawing is split by draw slot:
 * paint(Graphics,int) draws either the hero or a pooled splash effect. drawPlayer also detects
 * death, after which update waits 60 ticks and respawns the hero at a clear point found by walking
 * back along the PlayerController trail. Pickups and stored-item keys change statics shared by
 * every instance and queue announcements that drawEffects shows. The static EffectRenderer and
 * PlayerController are created by the first constructor and freed by release().
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.DrawUtil;
import unnamed.FixedMath;
import unnamed.GameConfig;
import unnamed.ImageTools;
import unnamed.Layer;
import unnamed.ProgressStore;
import unnamed.Renderable;

// 主角控制逻辑，接管输入模拟、移动、伤害和绘制。
public final class Hero implements Renderable {
    /**
     * Shared by every Hero: the first constructor that finds it null creates it, and release()
     * nulls it again, so a Hero built after release() gets fresh managers.
     */
    static EffectRenderer effectManager;
    static PlayerController playerController;
    private boolean searchDone;
    private int trailIndex;
    /**
     * Index handed to effectManager for the death sink effect; the hero sets it to -1 when dying
     * on a blocked tile, which makes drawSink skip and switches the respawn search to tile tests.
     */
    byte effectIndex;
    /**
     * Counts blinking draws in drawPlayer; moveBy resets it to 0, so every knock restarts the blink
     * pattern.
     */
    private short blinkCounter;
    private long shieldLongStart;
    int currentTick;
    private long nowTime;
    private boolean blinking;
    private byte collideCode;
    private boolean hurtAnim;
    private int bounceOffset;
    private boolean hurtEffectSpawned;
    /**
     * Start time of the scripted input timeline; -1 keeps it off. respawnAt sets -1, and a later
     * update with pendingTimer set restarts it at the current time.
     */
    long timerStart = -1;
    /**
     * Set from outside; the next update clears effects and respawns at respawnX/respawnY before
     * any movement runs.
     */
    boolean pendingRespawn;
    int respawnX;
    int respawnY;
    boolean pendingTimer;
    private int frameTime;
    private Layer sprite;
    public boolean autoPlay;
    private int attackStartTick;
    private boolean attacking;
    /**
     * Eight rows of {start tick, x, y, type}. Row 0 holds the single centred announcement (types
     * above 3), rows 1..7 the floating score icons; a start tick of 0 marks a free row.
     */
    private int[][] hitRecords;
    private Image[] effectImages;
    int bonusSnapshot;
    static int score = 0;
    static boolean gameOver = false;
    static boolean levelCleared = false;
    public boolean alive = true;
    private int lastHurtTick = 0;
    private boolean hurt;
    boolean bonusAnimating;
    static boolean shieldActive;
    private long shieldShortStart;
    /**
     * Current speed magnitude from which updateVelocity derives both velocity components. It
     * decays by one per due step while no direction is held, and maxSpeed caps it only inside the
     * turning block of update.
     */
    private int turnStrength = 0;
    /**
     * Speed cap shared by all instances: 4 normally, 6 for 20000 ms after a speed item, and 0
     * right after resetState until update restores 4.
     */
    private static int maxSpeed = 4;
    private long speedStart;
    int velocityX = 0;
    int velocityY = 0;
    /**
     * Tenths of a unit left over from the last position step, carried so that time scales not
     * divisible by 10 add up correctly over frames.
     */
    private int remainderX = 0;
    private int remainderY = 0;
    private long lastTurnTick;
    private boolean decayDue;
    /**
     * World position of the hero's feet. prevX/prevY hold the position at the start of the current
     * update, used to roll back on tile collision.
     */
    short posX = 120;
    short posY = 120;
    private short prevX = 120;
    private short prevY = 120;
    /**
     * {x, y, w, h} collision box, rebuilt from posX/posY by updateBounds.
     */
    int[] bounds;
    private short lastX;
    private short lastY;
    /**
     * True after moveBy. updateVelocity then follows turnDirection instead of facingIndex, and
     * input flags are ignored until turnStrength decays to 0.
     */
    private boolean overrideDir = false;
    private int turnDirection;
    /**
     * Direction held at death, or -1; the respawn faces the opposite way, (pendingFacing + 6) %
     * 12.
     */
    private int pendingFacing = -1;
    /**
     * One of 12 directions 30 degrees apart, clockwise from 0 (velocity straight up, negative y)
     * through 3 (+x), 6 (+y) and 9 (-x), as updateVelocity maps them.
     */
    int facingIndex = 6;
    private int prevFacing;
    /**
     * Direction flags actually used this frame: copies of the held flags, forced false during the
     * bonus animation, hurt, an attack or a knock.
     */
    private boolean flagDown = false;
    private boolean flagUp = false;
    private boolean flagRight = false;
    private boolean flagLeft = false;
    boolean downHeld = false;
    boolean upHeld = false;
    boolean rightHeld = false;
    boolean leftHeld = false;
    private int lastDecayTick = 0;
    private boolean stepReady;
    /**
     * Time base and carried overshoot for the 61 ms tick cadence in update.
     */
    private long tickBase = 0;
    private long tickRemainder = 0;
    private boolean tickReady;
    private int spriteW;
    private int spriteH;
    private int spriteIndex;
    /**
     * Two sprite frames per facing, indexed by facingIndex * 2 + parity, where parity 1 means
     * standing still; facing 0 uses frames 12 and 13, facing 6 uses 0 and 1.
     */
    private static byte[] frameTable = {12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    /**
     * Alternated every 6 ticks while hurt and not attacking.
     */
    private static byte[] blinkFrames = {24, 25};
    /**
     * Cycled by drawPlayer during the level-end bonus animation, one frame per 4 ticks.
     */
    private static byte[] bonusFrames = {26, 27, 28, 29, 30, 31};
    private int bonusStartTick;
    private int hurtStartTick;
    /**
     * Five rows of {start tick, x, y, slot id, type, mirror flag}. A row lives for 27 ticks, and
     * its slot id ties it to paint(Graphics,int) and getState.
     */
    private int[][] effectRecords;
    private Image boImage;
    private Image shadowImage;
    private Layer boSprite;
    private Image[] shadowEffectImages;
    private Image bloodImage = null;
    /**
     * Static health value kept in 0..8. It is drawn as 10 px per point, reduced by 1 in takeDamage
     * and by 2 in die, and refilled to 8 on respawn.
     */
    private static int health = 8;
    /**
     * Bar origin: 50 px left of screen centre and 18 px above the bottom edge.
     */
    private static int hpBarX = (GameConfig.screenWidth / 2) - 50;
    private static int hpBarY = GameConfig.screenHeight - 18;
    /**
     * Local copies of the ProgressStore record, reread on every key press, so a stored-item key
     * can decrement one of them and write all of them back.
     */
    private int healItems;
    private int shieldItems;
    private int speedItems;
    private int stunItems;
    private int timeItems;
    private int giftItems;
    private int difficulty;
    /**
     * Number of 35 ms steps consumed from the scripted timeline; animAccum is the elapsed time
     * those steps cover.
     */
    int animStep;
    long animAccum;
    private int knockX;
    private int knockY;
    /**
     * Diagonal velocity parts: turnStrength scaled by sin 30 degrees and cos 30 degrees.
     */
    private int sinStep;
    private int cosStep;
    private int frameParity;
    /**
     * {dx, dy, w, h} offset from posX/posY, or from a trail point, for the death and respawn-space
     * tests: an 8x8 box starting 5 px up and to the left.
     */
    private static int[] hitBox = {-5, -5, 8, 8};
    /**
     * Announcement texts indexed by hit record type minus 4, so types 4..10 map to entries 0..6.
     */
    private String[] itemNames = {"时间+100秒", "生命+3", "怪物晕眩了", "幻影护体", "速度倍增", "生命全满", "无此道具"};

    /**
     * Loads the player sprite, reserves a draw slot, creates the shared managers if absent and
     * allocates the record arrays. playerController.init is called last, after all arrays exist.
     */
    Hero(boolean newGame) {
        this.sprite = new Layer("/com/res/sprite/player.sprite", DrawUtil.loadImage("/com/res/sprite/player.png"));
        this.spriteW = 28;
        this.spriteH = 44;
        // Without a slot pool spriteIndex stays 0, and that is the value paint(Graphics,int) and
        // getState compare slots against.
        if (GameWorld.slotPool != null) {
            this.spriteIndex = GameWorld.slotPool.acquire(this);
        }
        if (effectManager == null) {
            effectManager = new EffectRenderer(this);
        }
        if (playerController == null) {
            playerController = new PlayerController(this);
        }
        if (this.shadowImage == null) {
            this.shadowImage = DrawUtil.loadImage("/com/res/sprite/shadow1.png");
        }
        if (this.hitRecords == null) {
            this.hitRecords = new int[8][4];
        }
        if (this.effectRecords == null) {
            this.effectRecords = new int[5][6];
        }
        if (this.bounds == null) {
            this.bounds = new int[4];
        }
        playerController.init(newGame);
    }

    /**
     * Frees the shared managers and cached images and resets the static score. update dereferences
     * effectManager and playerController, so this instance must not be updated after release().
     */
    public final void release() {
        if (effectManager != null) {
            effectManager.release();
            effectManager = null;
        }
        if (playerController != null) {
            playerController.release();
            playerController = null;
        }
        this.bloodImage = null;
        if (this.effectImages != null) {
            for (int i = 0; i < this.effectImages.length; i++) {
                this.effectImages[i] = null;
            }
            this.effectImages = null;
        }
        if (this.shadowEffectImages != null) {
            for (int i2 = 0; i2 < this.shadowEffectImages.length; i2++) {
                this.shadowEffectImages[i2] = null;
            }
            this.shadowEffectImages = null;
        }
        this.shadowImage = null;
        this.hitRecords = null;
        this.effectRecords = null;
        this.boSprite = null;
        score = 0;
    }

    /**
     * Starts the head-cloud attack once; drawPlayer clears attacking after 46 ticks or on hurt,
     * and only then can this run again.
     */
    final void startAttack() {
        if (!this.attacking) {
            this.attacking = true;
            this.attackStartTick = this.currentTick;
            // From a standstill the attack first turns the hero one 30 degree step clockwise,
            // wrapping 11 back to 0.
            if (this.turnStrength == 0) {
                this.facingIndex++;
                if (this.facingIndex > 11) {
                    this.facingIndex -= 12;
                }
            }
            // Raises speed to 8. The maxSpeed cap is applied only when a direction flag is used,
            // and those flags are forced false while attacking, so the dash keeps 8 and decays one
            // unit per due step.
            if (this.turnStrength < 8) {
                this.turnStrength = 8;
            }
            updateVelocity();
        }
    }

    // 主角控制器统一处理输入模拟、手动控制、受伤恢复和移动结算。
    public final void update(int tick, long now, int frameTime) {
        this.currentTick = tick;
        this.nowTime = now;
        this.frameTime = frameTime;
        int turnDelay;
        int step;
        // Respawn requests are served first, so the rest of this frame runs from the new position.
        if (this.pendingRespawn) {
            this.pendingRespawn = false;
            clearEffects();
            respawnAt(this.respawnX, this.respawnY);
        }
        if (this.pendingTimer) {
            this.pendingTimer = false;
            this.timerStart = this.nowTime;
        }
        // The trail is recorded before prevX/prevY are overwritten, so it receives both the
        // current and the previous position.
        effectManager.expire();
        playerController.update();
        playerController.recordTrail(this.posX, this.posY, this.prevX, this.prevY);
        this.prevX = this.posX;
        this.prevY = this.posY;
        // While dead, nothing else in update runs for 60 ticks after death. After that, with
        // health left, the hero is placed at the point found by drawPlayer's trail search; with no
        // health the game is flagged over once.
        if (!this.alive) {
            if (this.currentTick - this.lastHurtTick > 60 && health > 0) {
                // If drawPlayer's backward search never found a clear spot, the trail point at the
                // current trailIndex is taken instead.
                if (!this.searchDone) {
                    this.searchDone = true;
                    this.lastX = playerController.getX(this.trailIndex);
                    this.lastY = playerController.getY(this.trailIndex);
                }
                // resetState sets alive back to true, so this branch runs only once per death.
                resetState();
                this.prevX = this.posX = this.lastX;
                this.prevY = this.posY = this.lastY;
                // Faces away from the direction of death: a pendingFacing of 2 gives facing 8.
                if (this.pendingFacing >= 0) {
                    this.facingIndex = (this.pendingFacing + 6) % 12;
                    this.pendingFacing = -1;
                } else {
                    this.facingIndex = 6;
                }
            } else {
                if (this.currentTick - this.lastHurtTick <= 60) {
                    return;
                }
                if (!gameOver) {
                    gameOver = true;
                    GameWorld.running = false;
                }
            }
        } else if (!levelCleared && !this.hurt && !this.attacking && GameWorld.secondsLeft > 0 && !this.bonusAnimating && GameWorld.barrier != null && GameWorld.barrier.allDead()) {
            if (!levelCleared) {
                this.bonusAnimating = true;
                this.bonusStartTick = this.currentTick;
                this.bonusSnapshot = GameWorld.secondsLeft;
                this.facingIndex = 6;
            }
        }
        // Scripted timeline consumed in 35 ms steps from timerStart. For example, 100 ms elapsed
        // with animAccum 0 runs the loop twice (steps at 35 and 70) and leaves 30 ms for the next
        // frame.
        if ((Demo.running || this.autoPlay) && this.timerStart >= 0) {
            long dt = now - this.timerStart;
            while (dt - this.animAccum > 35) {
                // With autoPlay each consumed step is cancelled in playerController instead of
                // steering the flags.
                if (this.autoPlay) {
                    playerController.cancel(this.animStep);
                } else {
                    // Steers the held flags around a route. Right ends once the box passes
                    // levelData[1][3] + 120, then down ends below a bound taken from
                    // Barrier.spriteBounds, then left ends back past levelData[1][3], then up ends
                    // when level flag 1 is set and all flags drop.
                    int step2 = this.animStep;
                    if (this.rightHeld && this.bounds[0] + this.bounds[2] > GameWorld.barrier.spriteData[1][3] + 120) {
                        this.rightHeld = false;
                        this.downHeld = true;
                    }
                    if (this.downHeld && this.bounds[1] > GameWorld.barrier.spriteData[1][4] + Barrier.spriteBounds[GameWorld.barrier.spriteData[1][6]][1] + Barrier.spriteBounds[GameWorld.barrier.spriteData[1][6]][3]) {
                        this.downHeld = false;
                        this.leftHeld = true;
                    }
                    if (this.leftHeld && this.bounds[0] + this.bounds[2] < GameWorld.barrier.spriteData[1][3]) {
                        this.leftHeld = false;
                        this.upHeld = true;
                    }
                    if (this.upHeld && GameWorld.barrier.dying[1]) {
                        this.upHeld = false;
                        this.downHeld = false;
                        this.leftHeld = false;
                        this.rightHeld = false;
                    }
                    // Step 0 clears every flag and step 5 starts the route by holding right; the
                    // position checks above then drive the rest.
                    switch (step2) {
                        case 0:
                            this.upHeld = false;
                            this.downHeld = false;
                            this.leftHeld = false;
                            this.rightHeld = false;
                            break;
                        case 5:
                            this.rightHeld = true;
                            break;
                    }
                }
                this.animStep++;
                this.animAccum += 35;
            }
        } else {
            // With the timeline off the counters reset, so it restarts from step 0.
            this.animStep = 0;
            this.animAccum = 0L;
        }
        // The blinking started by takeDamage ends once speed has decayed below 2.
        if (this.turnStrength < 2) {
            this.blinking = false;
        }
        // Speed items last 20000 ms. The same check also restores the cap of 4 after resetState
        // has set it to 0 and zeroed speedStart.
        if (this.nowTime - this.speedStart > 20000) {
            maxSpeed = 4;
        }
        // A knock from moveBy ends once its speed has decayed to zero.
        if (this.turnStrength == 0) {
            this.overrideDir = false;
        }
        if (this.bonusAnimating || this.hurt || this.attacking || this.overrideDir) {
            this.flagLeft = false;
            this.flagRight = false;
            this.flagUp = false;
            this.flagDown = false;
        } else {
            this.flagLeft = this.leftHeld;
            this.flagRight = this.rightHeld;
            this.flagUp = this.upHeld;
            this.flagDown = this.downHeld;
        }
        if (!GameWorld.paused) {
            this.decayDue = false;
            // Speed decays more slowly during an attack. At timeScale 10 a step is due after more
            // than 10 frame-time units instead of more than 4.
            if (this.attacking) {
                if (this.frameTime - this.lastDecayTick > 100 / MainCanvas.timeScale) {
                    this.decayDue = true;
                }
            } else if (this.frameTime - this.lastDecayTick > 40 / MainCanvas.timeScale) {
                this.decayDue = true;
            }
            // Decay applies only when no direction is held; holding a direction accelerates
            // instead.
            if (this.decayDue && this.turnStrength > 0 && !this.flagRight && !this.flagLeft && !this.flagUp && !this.flagDown) {
                this.turnStrength--;
                this.lastDecayTick = this.frameTime;
            }
            this.tickReady = false;
            this.stepReady = false;
            // 61 ms cadence with the overshoot carried. With base 1000, remainder 0 and now 1070,
            // the remainder becomes 9, so the next tick comes 52 ms later.
            if (this.tickBase == 0) {
                this.tickBase = this.nowTime;
            }
            if (this.nowTime - this.tickBase >= 61 - this.tickRemainder) {
                this.tickRemainder = (this.nowTime - this.tickBase) - (61 - this.tickRemainder);
                this.tickBase = this.nowTime;
                this.tickReady = true;
            }
            // The turn delay in frame-time units shrinks as timeScale rises: timeScale 10 to 15
            // gives 2, 16 to 22 gives 1, and 23 or more gives 0.
            int timeDiff = MainCanvas.timeScale - 10;
            if (timeDiff < 6) {
                turnDelay = 2;
            } else if (timeDiff < 13) {
                turnDelay = 1;
            } else {
                turnDelay = 0;
            }
            if (this.frameTime - this.lastTurnTick > turnDelay) {
                this.stepReady = true;
            }
            // prevFacing lets the end of the turning block stamp lastTurnTick only when the facing
            // really changed.
            this.prevFacing = this.facingIndex;
            // 只有按住方向时才转向并结算朝向
            turning:
            {
                // Each input combination has a target facing: up 0, up-left 11, up-right 1, down
                // 6, down-left 7, down-right 5, right 3, left 9. When a turn step is due the
                // facing moves one step toward the target, with ties fixed by the index ranges.
                // Once it equals the target, turnStrength rises by one per frame, so the hero
                // first turns and then accelerates.
                if (this.flagUp) {
                    if (this.flagLeft) {
                        if (this.facingIndex >= 0 && this.facingIndex < 5 && this.stepReady) {
                            this.facingIndex--;
                        } else if (this.facingIndex > 4 && this.facingIndex < 11 && this.stepReady) {
                            this.facingIndex++;
                        } else if (this.facingIndex == 11) {
                            this.turnStrength++;
                        }
                    } else if (this.flagRight) {
                        if (this.facingIndex > 1 && this.facingIndex < 7 && this.stepReady) {
                            this.facingIndex--;
                        } else if (((this.facingIndex > 6 && this.facingIndex < 12) || this.facingIndex == 0) && this.stepReady) {
                            this.facingIndex++;
                        } else if (this.facingIndex == 1) {
                            this.turnStrength++;
                        }
                    } else if (this.facingIndex > 0 && this.facingIndex < 6 && this.stepReady) {
                        this.facingIndex--;
                    } else if (this.facingIndex >= 6 && this.facingIndex < 12 && this.stepReady) {
                        this.facingIndex++;
                    } else if (this.facingIndex == 0) {
                        this.turnStrength++;
                    }
                    // Any held direction guarantees at least speed 1, so turning from a standstill
                    // already moves the hero.
                    if (this.turnStrength == 0) {
                        this.turnStrength++;
                    }
                } else if (this.flagDown) {
                    if (this.flagLeft) {
                        if (this.facingIndex > 0 && this.facingIndex < 7 && this.stepReady) {
                            this.facingIndex++;
                        } else if (((this.facingIndex > 7 && this.facingIndex < 12) || this.facingIndex == 0) && this.stepReady) {
                            this.facingIndex--;
                        } else if (this.facingIndex == 7) {
                            this.turnStrength++;
                        }
                    } else if (this.flagRight) {
                        if (((this.facingIndex >= 0 && this.facingIndex < 5) || this.facingIndex == 11) && this.stepReady) {
                            this.facingIndex++;
                        } else if (this.facingIndex > 5 && this.facingIndex < 11 && this.stepReady) {
                            this.facingIndex--;
                        } else if (this.facingIndex == 5) {
                            this.turnStrength++;
                        }
                    } else if (this.facingIndex >= 0 && this.facingIndex < 6 && this.stepReady) {
                        this.facingIndex++;
                    } else if (this.facingIndex > 6 && this.facingIndex < 12 && this.stepReady) {
                        this.facingIndex--;
                    } else if (this.facingIndex == 6) {
                        this.turnStrength++;
                    }
                    if (this.turnStrength == 0) {
                        this.turnStrength++;
                    }
                } else if (this.flagRight) {
                    // Facings 4..8 turn back toward 3, while 9..11 and 0..2 turn forward and wrap.
                    // When no turn step is due, only the acceleration at the target can happen.
                    if (this.facingIndex > 3 && this.facingIndex < 9 && this.stepReady) {
                        this.facingIndex--;
                    } else if ((this.facingIndex >= 3 && this.facingIndex < 9) || !this.stepReady) {
                        if (this.facingIndex == 3) {
                            this.turnStrength++;
                        }
                    } else {
                        this.facingIndex++;
                    }
                    if (this.turnStrength == 0) {
                        this.turnStrength++;
                    }
                } else {
                    // With no direction held, the block exits early and skips normalisation, the
                    // speed cap and the turn timestamp.
                    if (!this.flagLeft) {
                        break turning;
                    }
                    if (this.facingIndex >= 3 && this.facingIndex < 9 && this.stepReady) {
                        this.facingIndex++;
                    } else if ((this.facingIndex >= 3 && this.facingIndex <= 9) || !this.stepReady) {
                        if (this.facingIndex == 9) {
                            this.turnStrength++;
                        }
                    } else {
                        this.facingIndex--;
                    }
                    if (this.turnStrength == 0) {
                        this.turnStrength++;
                    }
                }
                // Brings -1 back to 11 and 12 back to 0.
                this.facingIndex = (this.facingIndex + 12) % 12;
                if (this.turnStrength > maxSpeed) {
                    this.turnStrength = maxSpeed;
                }
                if (this.facingIndex != this.prevFacing) {
                    this.lastTurnTick = this.frameTime;
                }
            }
            // Velocity is rebuilt every frame from turnStrength and the facing, or from the knock
            // direction.
            updateVelocity();
            this.tickReady = true;
            if (this.tickReady && !gameOver && !this.bonusAnimating) {
                // Moves by velocity * timeScale / 10 and carries the tenths. For vx 3 at timeScale
                // 12: 36 gives a step of 3 with remainder 6, then 42 gives a step of 4 with
                // remainder 2.
                int product = this.velocityX * MainCanvas.timeScale;
                if (this.velocityX > 0) {
                    int sum = product + this.remainderX;
                    this.remainderX = sum % 10;
                    step = sum / 10;
                } else {
                    int sum2 = product - this.remainderX;
                    this.remainderX = (-sum2) % 10;
                    step = sum2 / 10;
                }
                this.posX += step;
                int product2 = this.velocityY * MainCanvas.timeScale;
                if (this.velocityY > 0) {
                    int sum3 = product2 + this.remainderY;
                    this.remainderY = sum3 % 10;
                    step = sum3 / 10;
                } else {
                    int sum4 = product2 - this.remainderY;
                    this.remainderY = (-sum4) % 10;
                    step = sum4 / 10;
                }
                this.posY += step;
            }
        }
        updateBounds();
        // getCollision returns a code 1..4 for a blocked box. Each code gets a diagonal push away
        // from it, and moveBy also drops any push component that points back into that side.
        if (GameWorld.tileMap != null && 0 < (this.collideCode = GameWorld.tileMap.getCollision(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]))) {
            // Push magnitude is 6 scaled by sin 45 degrees, applied on both axes.
            int speed = FixedMath.roundFixed(FixedMath.fixedMul(FixedMath.toFixed(6), FixedMath.sinFixed(FixedMath.toFixed(45))));
            switch (this.collideCode) {
                case 1:
                    this.knockX = speed;
                    this.knockY = speed;
                    break;
                case 2:
                    this.knockX = -speed;
                    this.knockY = speed;
                    break;
                case 3:
                    this.knockX = -speed;
                    this.knockY = -speed;
                    break;
                case 4:
                    this.knockX = speed;
                    this.knockY = -speed;
                    break;
            }
            // Rolls back to where the hero stood when this update began before pushing, then
            // rebuilds the box from that position.
            this.posX = this.prevX;
            this.posY = this.prevY;
            updateBounds();
            // With boost false, the resulting speed is capped at 2.
            moveBy(this.knockX, this.knockY, false);
        }
        // The hit listener is checked with the final box of this frame, after any collision push.
        if (GameWorld.trapManager != null) {
            GameWorld.trapManager.checkHit(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], this);
        }
    }

    /**
     * Bar width is 10 px per health point, so full health 8 fills 80 px inside an 81 px outline.
     * With healthBarImageEnabled the blood image frame is drawn instead, loaded on first use.
     */
    private void paintHealthBar(Graphics g) {
        if (Demo.running) {
            return;
        }
        if (!GameConfig.healthBarImageEnabled) {
            g.setColor(254, 33, 148);
            g.fillRect(hpBarX + 15, hpBarY + 1, health * 10, 11);
            g.setColor(0);
            g.drawRect(hpBarX + 14, hpBarY, 81, 12);
            return;
        }
        if (this.bloodImage == null) {
            this.bloodImage = DrawUtil.loadImage("/com/res/menu/blood.png");
        }
        g.drawImage(this.bloodImage, hpBarX, hpBarY, 0);
        g.setColor(254, 33, 148);
        g.fillRect(hpBarX + 17, hpBarY + 2, health * 10, 7);
    }

    /**
     * At health 2 or less the bar blinks, shown for 6 ticks and hidden for 6, unless the game is
     * paused.
     */
    public final void paint(Graphics g) {
        if (GameWorld.paused || health > 2 || (this.currentTick / 6) % 2 == 0) {
            paintHealthBar(g);
        }
    }

    /**
     * Direction keys set held flags, and the digit codes 50, 52, 54, 56 share them with the
     * negative key codes. Keys '#', '*', '0', '7' and '9' each use one stored counter: if it is
     * positive, it is decremented, the matching applyItemEffect code runs, and the whole record is
     * saved and reloaded.
     */
    public final void onKeyPressed(int key) {
        // All seven values are reread first because saveRecord writes every field at once.
        this.healItems = ProgressStore.getInstance().getHealItems();
        this.shieldItems = ProgressStore.getInstance().getShieldItems();
        this.speedItems = ProgressStore.getInstance().getSpeedItems();
        this.stunItems = ProgressStore.getInstance().getStunItems();
        this.timeItems = ProgressStore.getInstance().getTimeItems();
        this.giftItems = ProgressStore.getInstance().getGiftItems();
        this.difficulty = ProgressStore.getInstance().getDifficulty();
        // While Demo.running is set, presses do nothing beyond the reread above.
        if (Demo.running) {
            return;
        }
        switch (key) {
            case -4:
            case 54:
                this.rightHeld = true;
                return;
            case -3:
            case 52:
                this.leftHeld = true;
                return;
            case -2:
            case 56:
                this.downHeld = true;
                return;
            case -1:
            case 50:
                this.upHeld = true;
                return;
            case 35:
                if (this.timeItems > 0) {
                    this.timeItems--;
                    applyItemEffect(145);
                    ProgressStore.getInstance();
                    ProgressStore.saveRecord(this.healItems, this.shieldItems, this.speedItems, this.stunItems, this.timeItems, this.giftItems, this.difficulty, ProgressStore.getInstance().getHintCount());
                    ProgressStore.getInstance().loadRecord();
                    return;
                }
                // With nothing stored, announcement type 10 is queued; drawEffects shows it as the
                // tishi.png image or as itemNames entry 6.
                addHitRecord(0, 0, 10);
                return;
            case 42:
                if (this.speedItems > 0) {
                    this.speedItems--;
                    applyItemEffect(123);
                    ProgressStore.getInstance();
                    ProgressStore.saveRecord(this.healItems, this.shieldItems, this.speedItems, this.stunItems, this.timeItems, this.giftItems, this.difficulty, ProgressStore.getInstance().getHintCount());
                    ProgressStore.getInstance().loadRecord();
                    return;
                }
                addHitRecord(0, 0, 10);
                return;
            case 48:
                if (this.stunItems > 0) {
                    this.stunItems--;
                    applyItemEffect(101);
                    ProgressStore.getInstance();
                    ProgressStore.saveRecord(this.healItems, this.shieldItems, this.speedItems, this.stunItems, this.timeItems, this.giftItems, this.difficulty, ProgressStore.getInstance().getHintCount());
                    ProgressStore.getInstance().loadRecord();
                    return;
                }
                addHitRecord(0, 0, 10);
                return;
            case 55:
                if (this.healItems > 0) {
                    this.healItems--;
                    applyItemEffect(57);
                    ProgressStore.getInstance();
                    ProgressStore.saveRecord(this.healItems, this.shieldItems, this.speedItems, this.stunItems, this.timeItems, this.giftItems, this.difficulty, ProgressStore.getInstance().getHintCount());
                    ProgressStore.getInstance().loadRecord();
                    return;
                }
                addHitRecord(0, 0, 10);
                return;
            case 57:
                if (this.shieldItems > 0) {
                    this.shieldItems--;
                    applyItemEffect(79);
                    ProgressStore.getInstance();
                    ProgressStore.saveRecord(this.healItems, this.shieldItems, this.speedItems, this.stunItems, this.timeItems, this.giftItems, this.difficulty, ProgressStore.getInstance().getHintCount());
                    ProgressStore.getInstance().loadRecord();
                    return;
                }
                addHitRecord(0, 0, 10);
                return;
            default:
                return;
        }
    }

    /**
     * Clears only the held flag; update copies it into the used flags on the next frame.
     * Stored-item keys have no release action.
     */
    public final void onKeyReleased(int key) {
        switch (key) {
            case -4:
            case 54:
                this.rightHeld = false;
                return;
            case -3:
            case 52:
                this.leftHeld = false;
                return;
            case -2:
            case 56:
                this.downHeld = false;
                return;
            case -1:
            case 50:
                this.upHeld = false;
                return;
            default:
        }
    }

    /**
     * A 13x10 box covering x - 7..x + 5 and y - 7..y + 2 around the feet position.
     */
    private void updateBounds() {
        this.bounds[0] = this.posX - 7;
        this.bounds[1] = this.posY - 7;
        this.bounds[2] = 13;
        this.bounds[3] = 10;
    }

    /**
     * Pickup handler. Types 1, 2, 4, 5, 9 and 10 add score and float a value icon at the pickup
     * point, using record types 0..3 for the 25, 50, 100 and 200 images. Types 0, 3, 6, 7 and 11
     * trigger an effect with a centred announcement; other types do nothing.
     */
    final void applyItem(int itemType, int x, int y) {
        switch (itemType) {
            case 0:
                addHitRecord(0, 0, 4);
                GameWorld.secondsLeft += 100;
                return;
            case 1:
                addHitRecord(x, y, 1);
                score += 50;
                return;
            case 2:
                addHitRecord(x, y, 2);
                score += 100;
                return;
            case 3:
                // Health +3, capped at 8: from 7 it becomes 8, not 10.
                addHitRecord(0, 0, 5);
                health += 3;
                if (health > 8) {
                    health = 8;
                    return;
                }
                return;
            case 4:
                addHitRecord(x, y, 0);
                score += 25;
                return;
            case 5:
                addHitRecord(x, y, 3);
                score += 200;
                return;
            case 6:
                addHitRecord(0, 0, 6);
                GameWorld.barrier.stunAll();
                return;
            case 7:
                addHitRecord(0, 0, 7);
                // Short shield: drawPlayer ends it after 8000 ms unless the long shield is still
                // running.
                shieldActive = true;
                this.shieldShortStart = this.nowTime;
                return;
            case 9:
                addHitRecord(x, y, 3);
                score += 200;
                return;
            case 10:
                addHitRecord(x, y, 0);
                score += 25;
                return;
            case 11:
                addHitRecord(0, 0, 8);
                // Raises the speed cap to 6; update drops it back to 4 after 20000 ms.
                maxSpeed = 6;
                this.speedStart = this.nowTime;
                return;
            default:
                return;
        }
    }

    /**
     * Effects for the stored-item keys. 101, 123 and 145 repeat the effects of applyItem types 6,
     * 11 and 0; 57 refills health to 8 and 79 starts the 20000 ms long shield.
     */
    final void applyItemEffect(int itemType) {
        switch (itemType) {
            case 57:
                addHitRecord(0, 0, 9);
                health = 8;
                return;
            case 79:
                addHitRecord(0, 0, 7);
                shieldActive = true;
                this.shieldLongStart = this.nowTime;
                return;
            case 101:
                addHitRecord(0, 0, 6);
                GameWorld.barrier.stunAll();
                return;
            case 123:
                addHitRecord(0, 0, 8);
                maxSpeed = 6;
                this.speedStart = this.nowTime;
                return;
            case 145:
                addHitRecord(0, 0, 4);
                GameWorld.secondsLeft += 100;
                return;
            default:
                return;
        }
    }

    /**
     * Overlap test of the given rectangle against the hero's box from the last updateBounds.
     */
    final boolean hitTest(int x, int y, int w, int h) {
        return ImageTools.rectsOverlap(x, y, w, h, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
    }

    /**
     * Cardinal facings move at full turnStrength on one axis; the others split it into sin 30
     * degree and cos 30 degree parts. turnStrength 4 gives about 2 and 3, so facing 1 yields (2,
     * -3). Zero strength stops the hero outright.
     */
    private void updateVelocity() {
        if (this.turnStrength == 0) {
            this.velocityY = 0;
            this.velocityX = 0;
            return;
        }
        this.sinStep = FixedMath.roundFixed(FixedMath.fixedMul(FixedMath.toFixed(this.turnStrength), FixedMath.sinFixed(FixedMath.toFixed(30))));
        this.cosStep = FixedMath.roundFixed(FixedMath.fixedMul(FixedMath.toFixed(this.turnStrength), FixedMath.cosFixed(FixedMath.toFixed(30))));
        // During a knock the direction comes from the turnDirection chosen by moveBy.
        switch (this.overrideDir ? this.turnDirection : this.facingIndex) {
            case 0:
                this.velocityY = -this.turnStrength;
                this.velocityX = 0;
                return;
            case 1:
                this.velocityX = this.sinStep;
                this.velocityY = -this.cosStep;
                return;
            case 2:
                this.velocityX = this.cosStep;
                this.velocityY = -this.sinStep;
                return;
            case 3:
                this.velocityX = this.turnStrength;
                this.velocityY = 0;
                return;
            case 4:
                this.velocityX = this.cosStep;
                this.velocityY = this.sinStep;
                return;
            case 5:
                this.velocityX = this.sinStep;
                this.velocityY = this.cosStep;
                return;
            case 6:
                this.velocityX = 0;
                this.velocityY = this.turnStrength;
                return;
            case 7:
                this.velocityX = -this.sinStep;
                this.velocityY = this.cosStep;
                return;
            case 8:
                this.velocityX = -this.cosStep;
                this.velocityY = this.sinStep;
                return;
            case 9:
                this.velocityX = -this.turnStrength;
                this.velocityY = 0;
                return;
            case 10:
                this.velocityX = -this.cosStep;
                this.velocityY = -this.sinStep;
                return;
            case 11:
                this.velocityX = -this.sinStep;
                this.velocityY = -this.cosStep;
                return;
            default:
                return;
        }
    }

    /**
     * Applies a push and sets overrideDir, so input is ignored until speed decays to 0. The push
     * is added to velocity and speed becomes the new magnitude, capped at 2, or 6 with boost. The
     * nearest of the 12 directions becomes turnDirection, then velocity is rebuilt from it.
     */
    public final void moveBy(int dx, int dy, boolean boost) {
        // Code 1 keeps only non-negative components, code 2 non-positive x and non-negative y,
        // code 3 both non-positive, and code 4 non-negative x and non-positive y.
        switch (this.collideCode) {
            case 1:
                if (dx < 0) {
                    dx = 0;
                }
                if (dy < 0) {
                    dy = 0;
                    break;
                }
                break;
            case 2:
                if (dx > 0) {
                    dx = 0;
                }
                if (dy < 0) {
                    dy = 0;
                    break;
                }
                break;
            case 3:
                if (dx > 0) {
                    dx = 0;
                }
                if (dy > 0) {
                    dy = 0;
                    break;
                }
                break;
            case 4:
                if (dx < 0) {
                    dx = 0;
                }
                if (dy > 0) {
                    dy = 0;
                    break;
                }
                break;
        }
        this.overrideDir = true;
        // Restarts the blink pattern in drawPlayer.
        this.blinkCounter = 0;
        this.velocityX += dx;
        this.velocityY += dy;
        // Velocity (3, -1) plus push (1, 1) gives (4, 0) and magnitude 4, capped to 2 without
        // boost.
        this.turnStrength = FixedMath.roundFixed(FixedMath.fixedSqrt(FixedMath.toFixed((this.velocityX * this.velocityX) + (this.velocityY * this.velocityY))));
        int limit = boost ? 6 : 2;
        if (this.turnStrength > limit) {
            this.turnStrength = limit;
        }
        if (this.velocityX != 0 && this.velocityY != 0) {
            // tanVal is |vy / vx| scaled by 1000, so (2, 2) gives 1000 and (3, -1) gives 333. The
            // loop stops at an exact match, or else keeps the tanTable entry with the smallest
            // relative error among its 89 entries.
            int tanVal = Math.abs((this.velocityY * 1000) / this.velocityX);
            int bestIndex = 0;
            int minError = Integer.MAX_VALUE;
            int i = 0;
            while (true) {
                if (tanVal != ImageTools.tanTable[i]) {
                    if (minError > (Math.abs(tanVal - ImageTools.tanTable[i]) * 1000) / ImageTools.tanTable[i]) {
                        minError = (Math.abs(tanVal - ImageTools.tanTable[i]) * 1000) / ImageTools.tanTable[i];
                        bestIndex = i;
                    }
                    i++;
                    if (i >= 89) {
                        break;
                    }
                } else {
                    bestIndex = i;
                    break;
                }
            }
            // The angle is index + 1. Nearer 60 picks the steep directions 1, 5, 7 or 11, and
            // otherwise, ties included, the shallow ones 2, 4, 8 or 10, chosen by the signs of the
            // components.
            int angle = bestIndex + 1;
            if (Math.abs(angle - 30) > Math.abs(angle - 60)) {
                if (this.velocityX > 0 && this.velocityY > 0) {
                    this.turnDirection = 5;
                } else if (this.velocityX > 0) {
                    this.turnDirection = 1;
                } else if (this.velocityY > 0) {
                    this.turnDirection = 7;
                } else {
                    this.turnDirection = 11;
                }
            } else if (this.velocityX > 0 && this.velocityY > 0) {
                this.turnDirection = 4;
            } else if (this.velocityX > 0) {
                this.turnDirection = 2;
            } else if (this.velocityY > 0) {
                this.turnDirection = 8;
            } else {
                this.turnDirection = 10;
            }
        } else if (this.velocityX == 0 && this.velocityY == 0) {
            this.turnStrength = 3;
            this.turnDirection = (this.facingIndex + 6) % 12;
        } else if (this.velocityX == 0) {
            if (this.velocityY > 0) {
                this.turnDirection = 6;
            } else {
                this.turnDirection = 0;
            }
        } else if (this.velocityX > 0) {
            this.turnDirection = 3;
        } else {
            this.turnDirection = 9;
        }
        // The same fallback applies when the capped magnitude rounds to 0.
        if (this.turnStrength == 0) {
            this.turnStrength = 3;
            this.turnDirection = (this.facingIndex + 6) % 12;
        }
        updateVelocity();
    }

    /**
     * Blocks the hero without a push: back to where this update began, with speed 0.
     */
    final void stop() {
        this.posX = this.prevX;
        this.posY = this.prevY;
        updateBounds();
        this.turnStrength = 0;
        this.velocityX = 0;
        this.velocityY = 0;
    }

    /**
     * Ignored while hurt or during the bonus animation. Otherwise it starts the blink,
     * costs 1 health, and at 0 flags game over once and stops GameWorld.running.
     */
    public final void takeDamage() {
        if (this.hurt || this.bonusAnimating) {
            return;
        }
        this.blinking = true;
        if (health > 0) {
            health--;
        }
        if (health <= 0 && !gameOver) {
            gameOver = true;
            GameWorld.running = false;
        }
    }

    /**
     * Places the hero at (x, y), cast to short, with full health and cleared state. timerStart -1
     * keeps the scripted timeline off until pendingTimer restarts it.
     */
    final void respawnAt(int x, int y) {
        resetState();
        levelCleared = false;
        gameOver = false;
        this.prevX = this.posX = (short) x;
        this.prevY = this.posY = (short) y;
        playerController.resetTo(this.posX, this.posY);
        this.facingIndex = 6;
        this.pendingFacing = -1;
        this.timerStart = -1;
        health = 8;
    }

    /**
     * Resets transient movement, effect and timer state and makes the hero alive again. maxSpeed 0
     * holds speed at 0 until update restores 4, and searchDone is left true so the trail search in
     * drawPlayer stays off.
     */
    private void resetState() {
        this.animStep = 0;
        this.animAccum = 0L;
        this.searchDone = true;
        shieldActive = false;
        this.hurt = false;
        this.hurtAnim = false;
        this.attacking = false;
        this.bonusAnimating = false;
        this.overrideDir = false;
        this.alive = true;
        this.turnStrength = 0;
        this.attackStartTick = 0;
        this.speedStart = 0L;
        maxSpeed = 0;
        this.shieldShortStart = 0L;
        this.shieldLongStart = 0L;
        this.tickBase = 0L;
        this.tickRemainder = 0L;
        this.blinkCounter = (short) 0;
        this.bonusSnapshot = 0;
        this.lastDecayTick = 0;
        this.lastTurnTick = 0L;
        playerController.reset();
    }

    // 主角受伤、攻击和自动卡点恢复都在这条主绘制链里处理。
    final void drawPlayer(Graphics g) {
        // Once drawSink has ended the sink by clearing hurt, a dead hero draws nothing until
        // respawn.
        if (!this.alive && !this.hurt) {
            return;
        }
        int mapX = GameWorld.tileMap != null ? GameWorld.tileMap.viewX : 0;
        int mapY = GameWorld.tileMap != null ? GameWorld.tileMap.viewY : 0;
        this.bounceOffset = 0;
        // Death sink: walking frames while attacking, otherwise blink frames counted from
        // hurtStartTick.
        if (this.hurt) {
            if (this.attacking) {
                this.frameParity = this.turnStrength != 0 ? 0 : 1;
                this.sprite.setFrame(frameTable[(this.facingIndex << 1) + this.frameParity]);
            } else {
                this.sprite.setFrame(blinkFrames[((this.currentTick - this.hurtStartTick) / 6) % 2]);
            }
            // After 20 ticks, or 4 when attacking, hurtAnim lets drawSink draw the sink as well.
            if (this.currentTick - this.hurtStartTick > 20 || (this.attacking && this.currentTick - this.hurtStartTick > 4)) {
                this.hurtAnim = true;
            }
            // The sink effect spawns once, spriteH / 10 + 1 = 5 ticks after sinking starts, when
            // the sprite has dropped 50 px, past its 44 px height.
            if (!this.hurtEffectSpawned && ((this.attacking && (this.currentTick - this.hurtStartTick) - 4 > (this.spriteH / 10) + 1) || (this.currentTick - this.hurtStartTick) - 20 > (this.spriteH / 10) + 1)) {
                addEffect(this.posX, this.posY, this.effectIndex, true);
                this.hurtEffectSpawned = true;
            }
            // bounceOffset falls by 10 px per tick. setPosition subtracts it while the clip below
            // stays at the unshifted box, so the sprite slides down out of view.
            if (this.attacking) {
                if (this.currentTick - this.hurtStartTick > 4) {
                    this.bounceOffset = -(this.currentTick - this.hurtStartTick - 4) * 10;
                } else {
                    this.bounceOffset = 0;
                }
            } else if (this.currentTick - this.hurtStartTick > 20) {
                this.bounceOffset = -(this.currentTick - this.hurtStartTick - 20) * 10;
            } else {
                this.bounceOffset = 0;
            }
        } else if (this.bonusAnimating) {
            // Bonus animation frames change every 4 ticks; after 70 ticks it ends and levelCleared
            // stops it from starting again until respawn.
            this.sprite.setFrame(bonusFrames[((this.currentTick - this.bonusStartTick) / 4) % bonusFrames.length]);
            if (this.currentTick - this.bonusStartTick > 70) {
                this.bonusAnimating = false;
                levelCleared = true;
            }
        } else {
            // Normal frame: parity 0 while moving and 1 while standing.
            this.frameParity = this.turnStrength != 0 ? 0 : 1;
            this.sprite.setFrame(frameTable[(this.facingIndex << 1) + this.frameParity]);
        }
        this.sprite.setPosition((this.posX - mapX) - (this.spriteW / 2), ((this.posY - mapY) - this.spriteH) + 2 + (-this.bounceOffset));
        // Draws only when some part of the unshifted sprite box is on screen.
        if ((this.sprite.getY() + this.bounceOffset) + this.spriteH > 0 && this.sprite.getY() + this.bounceOffset < GameConfig.screenHeight && this.sprite.getX() + this.spriteW > 0 && this.sprite.getX() < GameConfig.screenWidth) {
            g.setClip(this.sprite.getX(), this.sprite.getY() + this.bounceOffset, this.spriteW, this.spriteH);
            // The short (8000 ms) and long (20000 ms) shield timers run independently. Each clears
            // itself when expired and drops shieldActive only if the other is not running. While
            // shielded the sprite flickers, shown on 6 of every 9 ticks.
            if (shieldActive) {
                if (this.shieldShortStart > 0 && this.nowTime - this.shieldShortStart > 8000) {
                    this.shieldShortStart = 0L;
                    if (this.shieldLongStart == 0 || this.nowTime - this.shieldLongStart > 20000) {
                        shieldActive = false;
                    }
                }
                if (this.shieldLongStart > 0 && this.nowTime - this.shieldLongStart > 20000) {
                    this.shieldLongStart = 0L;
                    if (this.shieldShortStart == 0 || this.nowTime - this.shieldShortStart > 8000) {
                        shieldActive = false;
                    }
                }
                if (this.currentTick % 9 > 2) {
                    this.sprite.draw(g);
                }
            } else if (this.blinking) {
                if (this.blinkCounter > 8) {
                    this.sprite.draw(g);
                } else if (this.blinkCounter % 4 < 2) {
                    this.sprite.draw(g);
                }
                this.blinkCounter = (short) (this.blinkCounter + 1);
            } else {
                this.sprite.draw(g);
            }
            g.setClip(0, 0, GameConfig.screenWidth, (this.posY - mapY) + 2);
        }
        // The head cloud lasts 46 ticks from startAttack and ends early when hurt; clearing
        // attacking here is what allows another startAttack.
        if (this.attacking) {
            int yOffset = this.bounceOffset;
            if (this.currentTick - this.attackStartTick <= 46 && !this.hurt) {
                yOffset = 0;
            } else {
                this.attacking = false;
            }
            if (this.attacking) {
                int drawX = (this.posX - mapX) - 11;
                int drawY = (((this.posY - mapY) - this.spriteH) - yOffset) - 5;
                if (ImageTools.rectsOverlap(drawX, drawY, 23, 11, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight) && GameWorld.barrier != null) {
                    // The clip is trimmed at the right and bottom screen edges. The strip image is
                    // shifted up 11 px per frame, with three frames changing every 4 ticks.
                    g.setClip(drawX > 0 ? drawX : 0, drawY > 0 ? drawY : 0, drawX + 23 < GameConfig.screenWidth ? 23 : GameConfig.screenWidth - drawX, drawY + 11 < GameConfig.screenHeight ? 11 : GameConfig.screenHeight - drawY);
                    if (GameWorld.barrier.effectImage == null) {
                        GameWorld.barrier.effectImage = DrawUtil.loadImage("/com/res/effects/yun.png");
                    }
                    g.drawImage(GameWorld.barrier.effectImage, drawX, drawY - (((this.currentTick - this.attackStartTick) / 4) % 3) * 11, 0);
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Backward trail search for a respawn point. Each frame tests one earlier trail point with
        // hitBox, and the first clear one is kept and sets searchDone, which ends the search. Clear
        // means outside the effect area, or not blocked on tiles when effectIndex is -1.
        if (!this.alive) {
            if (!this.searchDone) {
                // die() stored lastX = posX, so this runs only on the first search frame; setting
                // -100 stops it repeating.
                if (this.lastX == this.posX) {
                    this.lastX = -100;
                    this.trailIndex = playerController.startIndex();
                }
                if ((this.effectIndex >= 0 && !effectManager.hitTestRect(this.effectIndex, playerController.getX(this.trailIndex) + hitBox[0], playerController.getY(this.trailIndex) + hitBox[1], hitBox[2], hitBox[3], false)) || (this.effectIndex < 0 && GameWorld.tileMap != null && !GameWorld.tileMap.isBlocked(playerController.getX(this.trailIndex) + hitBox[0], playerController.getY(this.trailIndex) + hitBox[1], hitBox[2], hitBox[3]))) {
                    this.searchDone = true;
                    this.lastX = playerController.getX(this.trailIndex);
                    this.lastY = playerController.getY(this.trailIndex);
                }
                this.trailIndex--;
                // Trail indices wrap by 1024.
                if (this.trailIndex < 0) {
                    this.trailIndex += 1024;
                    return;
                }
                return;
            }
            return;
        }
        // Touching the effect area kills the hero and keeps effectIndex, so the sink is drawn
        // through effectManager.
        if (effectManager.hitTest(this.posX + hitBox[0], this.posY + hitBox[1], hitBox[2], hitBox[3], true)) {
            die();
        } else if (GameWorld.tileMap != null && GameWorld.tileMap.isBlocked(this.posX + hitBox[0], this.posY + hitBox[1], hitBox[2], hitBox[3])) {
            die();
            this.effectIndex = (byte) -1;
            effectManager.startFlash();
        }
    }

    /**
     * Costs 2 health, floored at 0, and starts the hurt and sink timers. It stores the position
     * and direction that the respawn search and the respawn facing use.
     */
    private void die() {
        health -= 2;
        if (health < 0) {
            health = 0;
        }
        this.alive = false;
        this.hurtStartTick = this.currentTick;
        this.lastHurtTick = this.currentTick;
        this.hurt = true;
        this.hurtEffectSpawned = false;
        this.hurtAnim = false;
        this.searchDone = false;
        this.lastX = this.posX;
        this.lastY = this.posY;
        if (this.overrideDir) {
            this.pendingFacing = this.turnDirection;
        } else {
            this.pendingFacing = this.facingIndex;
        }
    }

    /**
     * Called once per draw slot. The hero's own slot draws the hero; any other slot draws the
     * first live splash record holding that slot, with frame = elapsed * 9 / 27, one of 9 frames
     * every 3 ticks. Expired rows are zeroed, and a row that still holds a slot gives it back to
     * slotPool.
     */
    public final void paint(Graphics g, int state) {
        if (state == this.spriteIndex) {
            drawPlayer(g);
            return;
        }
        for (int i = 0; i < this.effectRecords.length; i++) {
            if (this.effectRecords[i][0] != 0 && this.currentTick - this.effectRecords[i][0] < 27) {
                if (this.effectRecords[i][3] != state) {
                    continue;
                } else {
                    // The sprite is built on first use, and the image field is dropped once the
                    // Layer holds the image.
                    if (this.boSprite == null) {
                        if (this.boImage == null) {
                            this.boImage = DrawUtil.loadImage("/com/res/sprite/bo.png");
                        }
                        this.boSprite = new Layer("/com/res/sprite/bo.sprite", this.boImage);
                        this.boImage = null;
                    }
                    int frame = ((this.currentTick - this.effectRecords[i][0]) * 9) / 27;
                    this.boSprite.setFrame(frame);
                    // Anchors the splash 24 px left and 43 px above its record point, in screen
                    // coordinates.
                    this.boSprite.setPosition((this.effectRecords[i][1] - 24) - (GameWorld.tileMap != null ? GameWorld.tileMap.viewX : 0), (this.effectRecords[i][2] - 43) - (GameWorld.tileMap != null ? GameWorld.tileMap.viewY : 0));
                    this.boSprite.draw(g);
                    return;
                }
            } else {
                if (this.effectRecords[i][3] != 0) {
                    GameWorld.slotPool.release(this.effectRecords[i][3]);
                    this.effectRecords[i][3] = 0;
                }
                this.effectRecords[i][0] = 0;
            }
        }
    }

    /**
     * Returns a y value for a slot: the bottom of the hero's box for the hero slot, 9 px below the
     * point of a live splash holding the slot, otherwise 0.
     */
    public final int getState(int state) {
        if (state == this.spriteIndex) {
            return this.bounds[1] + this.bounds[3];
        }
        for (int i = 0; i < this.effectRecords.length; i++) {
            if (this.effectRecords[i][0] != 0 && this.currentTick - this.effectRecords[i][0] < 27 && this.effectRecords[i][3] == state) {
                return this.effectRecords[i][2] + 9;
            }
        }
        return 0;
    }

    /**
     * Runs only while GameConfig.shadowEffectsEnabled is set. It draws live records whose type is 0 or
     * more and whose mirror flag is set, using 9 frames loaded lazily and chosen as for the splash
     * sprite.
     */
    final void drawShadowEffects(Graphics g, int mapX, int mapY) {
        if (!GameConfig.shadowEffectsEnabled) {
            return;
        }
        for (int i = 0; i < this.effectRecords.length; i++) {
            if (this.effectRecords[i][0] != 0 && this.currentTick - this.effectRecords[i][0] < 27) {
                if (this.effectRecords[i][4] < 0 || this.effectRecords[i][5] == 0) {
                    continue;
                } else {
                    int frame = ((this.currentTick - this.effectRecords[i][0]) * 9) / 27;
                    if (this.shadowEffectImages == null) {
                        this.shadowEffectImages = new Image[9];
                    }
                    if (this.shadowEffectImages[frame] == null) {
                        switch (frame) {
                            case 0:
                                this.shadowEffectImages[frame] = DrawUtil.loadImage("/com/res/effects/image607.png");
                                break;
                            case 1:
                                this.shadowEffectImages[frame] = DrawUtil.loadImage("/com/res/effects/image609.png");
                                break;
                            case 2:
                                this.shadowEffectImages[frame] = DrawUtil.loadImage("/com/res/effects/image611.png");
                                break;
                            case 3:
                                this.shadowEffectImages[frame] = DrawUtil.loadImage("/com/res/effects/image613.png");
                                break;
                            case 4:
                                this.shadowEffectImages[frame] = DrawUtil.loadImage("/com/res/effects/image615.png");
                                break;
                            case 5:
                                this.shadowEffectImages[frame] = DrawUtil.loadImage("/com/res/effects/image617.png");
                                break;
                            case 6:
                                this.shadowEffectImages[frame] = DrawUtil.loadImage("/com/res/effects/image619.png");
                                break;
                            case 7:
                                this.shadowEffectImages[frame] = DrawUtil.loadImage("/com/res/effects/image621.png");
                                break;
                            case 8:
                                this.shadowEffectImages[frame] = DrawUtil.loadImage("/com/res/effects/image623.png");
                                break;
                        }
                    }
                    // The frame is centred horizontally on the point, 25 px above it, and
                    // drawClipped receives the record type and the negated image height.
                    effectManager.drawClipped(g, this.shadowEffectImages[frame], (this.effectRecords[i][1] - mapX) - (this.shadowEffectImages[frame].getWidth() / 2), (this.effectRecords[i][2] - mapY) - 25, this.effectRecords[i][4], mapX, mapY, false, -this.shadowEffectImages[frame].getHeight());
                }
            } else {
                // Expired rows are zeroed here, but their slot id is left in place.
                this.effectRecords[i][0] = 0;
            }
        }
    }

    /**
     * Runs only while GameConfig.splashEffectsEnabled is set. It reuses the first free or expired of
     * the 5 rows and reserves a draw slot for it, or 0 without a pool. If all 5 rows are live, the
     * effect is dropped.
     */
    public final void addEffect(int x, int y, int type, boolean mirror) {
        if (!GameConfig.splashEffectsEnabled) {
            return;
        }
        for (int i = 0; i < this.effectRecords.length; i++) {
            if (this.effectRecords[i][0] == 0 || this.currentTick - this.effectRecords[i][0] >= 27) {
                this.effectRecords[i][0] = this.currentTick;
                this.effectRecords[i][1] = x;
                this.effectRecords[i][2] = y;
                this.effectRecords[i][3] = GameWorld.slotPool != null ? GameWorld.slotPool.acquire(this) : 0;
                this.effectRecords[i][4] = type;
                this.effectRecords[i][5] = mirror ? 1 : 0;
                return;
            }
        }
    }

    public final void paintFocus(Graphics g, int state) {
        if (state != this.spriteIndex) {
            return;
        }
        paintShadow(g);
    }

    /**
     * The shadow sits 15 px left and 12 px above the feet, and is drawn only while alive and not
     * hurt.
     */
    final void paintShadow(Graphics g) {
        if (this.alive && !this.hurt) {
            if (GameWorld.tileMap != null) {
                g.drawImage(this.shadowImage, this.posX - GameWorld.tileMap.viewX - 15, this.posY - GameWorld.tileMap.viewY - 12, 0);
                return;
            }
            g.drawImage(this.shadowImage, this.posX - 15, this.posY - 12, 0);
        }
    }

    /**
     * Types above 3 replace the single announcement in row 0. Types 0..3 take the first row of
     * 1..7 that is free or older than 40 ticks, and are dropped if there is none.
     */
    final void addHitRecord(int x, int y, int type) {
        if (type > 3) {
            this.hitRecords[0][0] = this.currentTick;
            this.hitRecords[0][1] = 0;
            this.hitRecords[0][2] = 0;
            this.hitRecords[0][3] = type;
            return;
        }
        for (int i2 = 1; i2 < this.hitRecords.length; i2++) {
            if (this.hitRecords[i2][0] == 0 || this.currentTick - this.hitRecords[i2][0] > 40) {
                this.hitRecords[i2][0] = this.currentTick;
                this.hitRecords[i2][1] = x;
                this.hitRecords[i2][2] = y;
                this.hitRecords[i2][3] = type;
                return;
            }
        }
    }

    /**
     * Floating icons rise 1 px per tick for 40 ticks in map coordinates and need
     * GameWorld.tileMap. Row 0's announcement then flashes on 9 of every 12 ticks, 80 px above
     * screen centre.
     */
    final void drawEffects(Graphics g) {
        int i = 1;
        while (true) {
            if (i < this.hitRecords.length) {
                if (this.hitRecords[i][0] != 0) {
                    if (this.currentTick - this.hitRecords[i][0] > 40) {
                        this.hitRecords[i][0] = 0;
                    } else {
                        loadEffectImage(this.hitRecords[i][3]);
                        g.drawImage(this.effectImages[this.hitRecords[i][3]], this.hitRecords[i][1] - GameWorld.tileMap.viewX, (this.hitRecords[i][2] - GameWorld.tileMap.viewY) - (this.currentTick - this.hitRecords[i][0]), 0);
                    }
                }
                i++;
            } else if (this.hitRecords[0][0] != 0) {
                if (this.currentTick - this.hitRecords[0][0] > 40) {
                    this.hitRecords[0][0] = 0;
                    return;
                }
                // With GameConfig.announcementImagesEnabled the announcement is an image centred by anchor 3,
                // HCENTER | VCENTER; otherwise it is itemNames text, centred by measuring its
                // width.
                if (GameConfig.announcementImagesEnabled) {
                    loadEffectImage(this.hitRecords[0][3]);
                    if (this.effectImages[this.hitRecords[0][3]] != null && (this.currentTick - this.hitRecords[0][0]) % 12 < 9) {
                        g.drawImage(this.effectImages[this.hitRecords[0][3]], GameConfig.screenWidth / 2, (GameConfig.screenHeight / 2) - 80, 3);
                        return;
                    }
                    return;
                }
                if ((this.currentTick - this.hitRecords[0][0]) % 12 < 9) {
                    g.setColor(14684176);
                    g.setFont(GameConfig.titleAltFont);
                    g.drawString(this.itemNames[this.hitRecords[0][3] - 4], (GameConfig.screenWidth - g.getFont().stringWidth(this.itemNames[this.hitRecords[0][3] - 4])) / 2, (GameConfig.screenHeight / 2) - 80, 0);
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Caches one image per record type 0..10 on first use; clearEffects and release drop the
     * cache.
     */
    private void loadEffectImage(int index) {
        if (this.effectImages == null) {
            this.effectImages = new Image[11];
        }
        if (this.effectImages[index] == null) {
            switch (index) {
                case 0:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/25.png");
                    return;
                case 1:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/50.png");
                    return;
                case 2:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/100.png");
                    return;
                case 3:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/200.png");
                    return;
                case 4:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/time.png");
                    return;
                case 5:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/blood3.png");
                    return;
                case 6:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/yunxuan.png");
                    return;
                case 7:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/huanyin.png");
                    return;
                case 8:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/sudu.png");
                    return;
                case 9:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/bloodfull.png");
                    return;
                case 10:
                    this.effectImages[index] = DrawUtil.loadImage("/com/res/effects/tishi.png");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Used before a respawn: clears held keys, resets both managers, gives back every effect slot,
     * and empties all records and the image cache.
     */
    final void clearEffects() {
        this.upHeld = false;
        this.downHeld = false;
        this.leftHeld = false;
        this.rightHeld = false;
        effectManager.reset();
        playerController.clear();
        for (int i = 0; i < this.effectRecords.length; i++) {
            if (GameWorld.slotPool != null) {
                GameWorld.slotPool.release(this.effectRecords[i][3]);
            }
            this.effectRecords[i][3] = 0;
            this.effectRecords[i][0] = 0;
        }
        for (int i2 = 0; i2 < this.hitRecords.length; i2++) {
            this.hitRecords[i2][0] = 0;
        }
        if (this.effectImages != null) {
            for (int i3 = 0; i3 < this.effectImages.length; i3++) {
                this.effectImages[i3] = null;
            }
            this.effectImages = null;
        }
    }

    /**
     * Continues the sink once hurtAnim is set and effectIndex is valid, with the same frames as
     * drawPlayer but drawn through effectManager.drawClippedLayer. The hurt state ends 45 ticks
     * after death, or 29 when attacking, after which drawPlayer draws nothing.
     */
    final void drawSink(Graphics g, int mapX, int mapY) {
        if (!this.hurtAnim || this.effectIndex < 0) {
            return;
        }
        if (this.attacking) {
            this.frameParity = this.turnStrength != 0 ? 0 : 1;
            this.sprite.setFrame(frameTable[(this.facingIndex << 1) + this.frameParity]);
        } else {
            this.sprite.setFrame(blinkFrames[((this.currentTick - this.hurtStartTick) / 6) % 2]);
        }
        if (this.currentTick - this.hurtStartTick > 45 || (this.attacking && this.currentTick - this.hurtStartTick > 29)) {
            this.hurt = false;
            this.hurtAnim = false;
        }
        if (this.attacking) {
            if (this.currentTick - this.hurtStartTick > 4) {
                this.bounceOffset = -(this.currentTick - this.hurtStartTick - 4) * 10;
                // Beyond the full sprite height the offset switches to 2 px per tick: attacking,
                // it continues from -50, which is 5 ticks of 10 px.
                if (this.bounceOffset < (-this.spriteH)) {
                    this.bounceOffset = (-((this.spriteH / 10) + 1)) * 10;
                    this.bounceOffset -= (this.currentTick - this.hurtStartTick - 4) - ((this.spriteH / 10) + 1) << 1;
                }
            } else {
                this.bounceOffset = 0;
            }
        } else if (this.currentTick - this.hurtStartTick > 20) {
            this.bounceOffset = -(this.currentTick - this.hurtStartTick - 20) * 10;
            // Not attacking, 30 ticks after death: -100 is beyond -44, so the offset becomes -44 -
            // (10 - 5) * 2 = -54.
            if (this.bounceOffset < (-this.spriteH)) {
                this.bounceOffset = -this.spriteH;
                this.bounceOffset -= (this.currentTick - this.hurtStartTick - 20) - ((this.spriteH / 10) + 1) << 1;
            }
        } else {
            this.bounceOffset = 0;
        }
        this.sprite.setPosition((this.posX - mapX) - (this.spriteW / 2), ((this.posY - mapY) - this.spriteH) + 2 + (-this.bounceOffset));
        // The last flag tells drawClippedLayer whether the hero was attacking, and the offset and
        // height let it clip the sinking sprite.
        effectManager.drawClippedLayer(g, this.sprite, this.spriteW, this.spriteH, this.effectIndex, mapX, mapY, !this.attacking, this.bounceOffset, this.spriteH);
    }
}
