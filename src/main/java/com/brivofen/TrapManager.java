/*
 * Manages up to ten rotating trap bars, each a core block with a line of smaller blocks reaching
 * equally to both sides of it. spawn fills the first free slot with centre, half-length and start
 * angle, then buildPoints turns angle and length into block positions through computeStep, which
 * leaves its vector in the shared dx and dy fields. rotate rebuilds every active bar from elapsed
 * game time, draw paints the blocks relative to the tile map view, and checkHit tests a rectangle
 * against every block, then pushes and damages the hero. dx, dy, tanValue, pushX and pushY are
 * scratch fields overwritten by each call, so they must be read right after the call that sets
 * them.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.DrawUtil;
import unnamed.FixedMath;
import unnamed.ImageTools;

public final class TrapManager {
	/**
	 * All per-trap arrays are indexed by the same slot number 0 to 9; a slot is in use only while
	 * active is true.
	 */
	private boolean[] active;        // 是否激活
	private boolean[] clockwise;     // 是否顺时针
	/**
	 * Holds the GameWorld.gameTick of the slot's last damaging hit; checkHit needs more than 20
	 * ticks past it before the slot can hit again.
	 */
	private int[] lastHitTime;       // 最近一次碰撞的时间
	/**
	 * Per slot: centre x, centre y, half-length r (at most 20) and base angle in degrees, where
	 * computeStep takes 0 as up and 90 as right.
	 */
	private short[][]   params;      // 上面砖块的参数
	/**
	 * Per slot, row 0 is the core position and rows 1 to 2r the other blocks; each row array has
	 * 41 points, enough for r = 20.
	 */
	private short[][][] points;      // 精英方块的坐标
      
     private Image coreImage;         // 精英方块中心
     private Image partImage;         // 精英方块其他部分
     
     /**
      * Set by computeStep and lookupTan, and used as a tangent scaled by 1000, since products with
      * it are divided by 1000.
      */
     private int tanValue;            // 斜率
     /**
      * Displacement handed to hero.moveBy when a hit lands.
      */
     private int pushX, pushY;        // 角色受到的推力
     /**
      * Output of computeStep: the vector of the requested length at the requested angle.
      */
     private int dx,dy;               // 向量终点

     /**
      * 构造函数，初始化资源
      */
     TrapManager() {
          // Loads both sprites and allocates storage for ten slots.
          if(coreImage == null)
               coreImage = DrawUtil.loadImage("/com/res/sprite/trapcore.png");
          if(partImage == null)
               partImage = DrawUtil.loadImage("/com/res/sprite/trappart.png");

          if(clockwise == null) clockwise = new boolean[10];
          if(active    == null) active    = new boolean[10];
          if(lastHitTime == null) lastHitTime = new int[10];
          if(params    == null) params    = new short[10][4];
          // Each points row stays null until spawn first uses that slot.
          if(points    == null) points    = new short[10][][];
     }

     /*
      * 释放相关资源.
      */
     final void release() {
          // Runs before the arrays are dropped because deactivateAll reads active and lastHitTime.
          deactivateAll();

          // Drops all references so the images and arrays can be garbage collected.
          coreImage = partImage = null;
          lastHitTime = null;
          clockwise = active = null;
          if(points != null) {
               for(byte i = 0; i < 10; i ++)
                    if(points[i] != null)
                         points[i] = null;
               points=null;
          }
          params = null;
     }

     /**
      * 生成并初始化一个砖块
      * 参数：砖块中心X、Y坐标，砖块半径，方块组合放置的起始角度，是否顺时针
      * @param x int
      * @param y int
      * @param r int
      * @param angle int
      * @param isClockwise boolean
      */
     final void spawn(int x, int y, int r, int angle, boolean isClockwise) {
          //遍历所有砖块，找到并初始化未激活的储存位置
          for (byte i = 0; i < 10; i ++) {
               // Takes the first free slot; if all ten are active the call adds nothing.
               if (active[i] == false) {
                    active[i] = true;
                    clockwise[i] = isClockwise;
                    lastHitTime[i] = 0;
                    params[i][0] = (short)x;
                    params[i][1] = (short)y;
                    // Clamping to 20 keeps 2r+1 within the 41 rows allocated below.
                    if(r > 20) r = 20;
                    params[i][2] = (short)r;
                    // A negative remainder such as -30 is kept, since computeStep adds 360 until
                    // the angle is non-negative.
                    params[i][3] = (short)(angle%360);
                    //首次使用时按最大半径20分配坐标数组
                    if(points[i] == null)
                         points[i] = new short[20*2+1][2];
                    // Builds from the stored, clamped values rather than the raw arguments.
                    buildPoints(i, params[i][0], params[i][1], params[i][2], params[i][3]);
                    break;
               }
          }
     }

     /**
      * 生成精英方块的坐标
      * 方块沿经过中心的直线向两侧平均分布
      * @param index int
      * @param x int
      * @param y int
      * @param r int
      * @param angle int
      */
     private void buildPoints(int index, int x, int y, int r, int angle) {
          // A half-length r gives an arm of r*9 pixels, so dividing by r spaces blocks 9 apart;
          // for r = 3, rows 1 to 3 sit 9, 18 and 27 from the centre on one side and rows 4 to 6 at
          // the same distances on the other.
          computeStep(angle, r*9, true);
          // Copied at once because any later computeStep call overwrites dx and dy.
          stepX = dx;
          stepY = dy;
          points[index][0][0] = (short)x;
          points[index][0][1] =(short) y;
          int len = r*2+1;
          // Rows 1 to r step along the vector and rows r+1 to 2r against it, each at row offset
          // divided by r of the full vector.
          for (byte i=1; i<len; i++) {
               if (i<=r) {
                    points[index][i][0] =(short)(x + (stepX * i / r));
                    points[index][i][1] =(short)(y + (stepY * i / r));
               } else {
                    points[index][i][0] =(short)(x - (stepX * (i - r) / r));
                    points[index][i][1] =(short)(y - (stepY * (i - r) / r));
               }
          }
     }

     /*
      * 按角度和长度计算向量(dx, dy).
      */
     private void computeStep(int angle, int len, boolean mul) {
          // Brings any angle, including negative ones from rotate, into 0 to 359.
          while(angle < 0) { angle += 360; }
          angle = angle%360;
          dx = 0;
          dy = 0;
          // Right angles are set directly: 0 points up (negative y), 90 right, 180 down, 270 left.
          if (angle % 90 == 0) {
               switch (angle) {
               case 0:
                    dy = -len;
                    break;
               case 90:
                    dx = len;
                    break;
               case 180:
                    dy = len;
                    break;
               case 270:
                    dx = -len;
                    break;
               }
          } else {
               // With mul true the table index is the angle's distance from its nearest axis, so
               // indices stay within 0 to 44; with mul false lookupTan indexes by quadrant
               // instead.
               if (mul) {
                    int tempAngle=angle;
                    while(tempAngle < 0)
                         tempAngle += 360;
                    tempAngle = tempAngle%360;
                    if (tempAngle%90 == 0) {
                         switch (tempAngle) {
                         case 0:
                              tanValue = Integer.MAX_VALUE;
                              break;
                         case 90:
                              tanValue = 0;
                              break;
                         case 180:
                              tanValue = Integer.MAX_VALUE;
                              break;
                         case 270:
                              tanValue = 0;
                              break;
                         }
                    } else if (tempAngle > 0 && tempAngle < 45) {
                         tanValue = ImageTools.tanTable[tempAngle - 1];
                    } else if (tempAngle >= 45 && tempAngle < 90) {
                         tanValue = ImageTools.tanTable[(90 - tempAngle) - 1];
                    } else if (tempAngle > 90 && tempAngle < 135) {
                         tanValue = ImageTools.tanTable[(tempAngle - 90) - 1];
                    } else if (tempAngle >= 135 && tempAngle < 180) {
                         tanValue = ImageTools.tanTable[(180 - tempAngle) - 1];
                    } else if (tempAngle > 180 && tempAngle < 225) {
                         tanValue = ImageTools.tanTable[(tempAngle - 180) - 1];
                    } else if (tempAngle >= 225 && tempAngle < 270) {
                         tanValue = ImageTools.tanTable[(270 - tempAngle) - 1];
                    } else if (tempAngle > 270 && tempAngle < 315) {
                         tanValue = ImageTools.tanTable[(tempAngle - 270) - 1];
                    } else if (tempAngle >= 315 && tempAngle < 360) {
                         tanValue = ImageTools.tanTable[(360 - tempAngle) - 1];
                    }
               } else {
                    tanValue = lookupTan(angle);
               }

               // Up to integer truncation the root term is len/sqrt(1+t*t) with t = tanValue/1000:
               // (tanValue/50)² + 400 equals (tanValue² + 1,000,000)/2500. The other component is
               // tanValue times it over 1000, and each branch picks axes and signs. Example: len
               // 27, tanValue 1000 gives 729*400/800 = 364, root about 19, other component about
               // 19.
               if (angle > 0 && angle < 45) {
                    dy = -FixedMath.roundFixed(FixedMath.fixedSqrt(FixedMath.toFixed(len*len*20 * 20 / (
                            tanValue / 50 * tanValue / 50 + 400))));
                    dx = -tanValue * dy / 1000;
               } else if (angle >= 45 && angle < 90) {
                    dx = FixedMath.roundFixed(FixedMath.fixedSqrt(FixedMath.toFixed(len*len* 20 * 20 / (
                            tanValue / 50 * tanValue / 50 + 400))));
                    dy = -tanValue * dx / 1000;
               } else if (angle > 90 && angle < 135) {
                    dx = FixedMath.roundFixed(FixedMath.fixedSqrt(FixedMath.toFixed(len*len* 20 * 20 / (
                            tanValue / 50 * tanValue / 50 + 400))));
                    dy = tanValue * dx / 1000;
               } else if (angle >= 135 && angle < 180) {
                    dy = FixedMath.roundFixed(FixedMath.fixedSqrt(FixedMath.toFixed(len*len* 20 * 20 / (
                            tanValue / 50 * tanValue / 50 + 400))));
                    dx = tanValue * dy / 1000;
               } else if (angle > 180 && angle < 225) {
                    dy = FixedMath.roundFixed(FixedMath.fixedSqrt(FixedMath.toFixed(len*len* 20 * 20 / (
                            tanValue / 50 * tanValue / 50 + 400))));
                    dx = -tanValue * dy / 1000;
               } else if (angle >= 225 && angle < 270) {
                    dx = -FixedMath.roundFixed(FixedMath.fixedSqrt(FixedMath.toFixed(len*len* 20 * 20 / (
                            tanValue / 50 * tanValue / 50 + 400))));
                    dy = -tanValue * dx / 1000;
               } else if (angle > 270 && angle < 315) {
                    dx = -FixedMath.roundFixed(FixedMath.fixedSqrt(FixedMath.toFixed(len*len* 20 * 20 / (
                            tanValue / 50 * tanValue / 50 + 400))));
                    dy = tanValue * dx / 1000;
               } else if (angle >= 315 && angle < 360) {
                    dy = -FixedMath.roundFixed(FixedMath.fixedSqrt(FixedMath.toFixed(len*len* 20 * 20 / (
                            tanValue / 50 * tanValue / 50 + 400))));
                    dx = tanValue * dy / 1000;
               }
          }
     }
     /**
      * Vector copied from dx and dy by buildPoints and reused for every block of the bar being
      * built.
      */
     private int stepX, stepY;

     /**
      * 停用所有砖块，并清零其碰撞时间
      */
     final void deactivateAll() {
          // Only active slots have their hit time cleared; points rows stay allocated for reuse by
          // spawn.
          for (byte i=0; i<10; i++) {
               if (active[i]) {
                    lastHitTime[i] = 0;
               }
          }

          for (byte i=0; i<10; i++) {
               active[i]=false;
          }
     }

     /**
      * 按经过的时间旋转并重构方块组合
      */
     final void rotate() {
          // The angle moves one degree per 36 units of elapsed time, wrapping at 360; 3600 units
          // adds 100 degrees, or subtracts 100 when clockwise is true, and computeStep normalises
          // a negative sum.
          for (byte i=0; i<10; i++) {
               if (active[i]) {
                    buildPoints(i, params[i][0], params[i][1], params[i][2],
                             params[i][3]+(short)((GameWorld.currentTime - GameWorld.startTime)/36L%360*(clockwise[i]?-1:1)));
               }
          }
     }

     /**
      * 绘制中心方块和其他坐标上的方块
      * @param g Graphics
      */
     public final void draw(Graphics g) {
          for(byte i=0; i<10; i++) {
               if(active[i]) {
                    // Blocks 1 to 2r are drawn first so the core, drawn last, covers them;
                    // subtracting viewX and viewY turns world into screen coordinates, and anchor
                    // 0 means top-left in MIDP.
                    int plen=params[i][2]*2+1;
                    for (byte k = 1; k < plen; k++) {
                         g.drawImage(partImage,  points[i][k][0] - 5 - GameWorld.tileMap.viewX,  points[i][k][1] - 9 - GameWorld.tileMap.viewY,0);
                    }
                    g.drawImage(coreImage,  points[i][0][0]- 11 - GameWorld.tileMap.viewX,  points[i][0][1] - 13 - GameWorld.tileMap.viewY,0);
               }
          }
     }

     /**
      * 方块组合与矩形的碰撞判断, 碰撞时推开角色
      * @param x int
      * @param y int
      * @param w int
      * @param h int
      * @param hero Hero
      */
     public final void checkHit(int x, int y, int w, int h,
    		 Hero hero) {
          // No collision or push happens at all while the hero's shield is active.
          if(Hero.shieldActive) return;
          // Each block is a square centred on its point: 20 by 20 for the core, 10 by 10 for the
          // others.
          for (byte i=0; i<10; i++) {
               if (active[i]) {
                    int len = params[i][2]*2+1;
                    for(byte idx=0; idx<len; idx++) {
                         boolean coll = false;
                         if(idx==0) {
                              coll = ImageTools.rectsOverlap(points[i][idx][0]-10, points[i][idx][1]-10, 20, 20, x, y, w, h);
                         } else {
                              coll = ImageTools.rectsOverlap(points[i][idx][0]-5, points[i][idx][1]-5, 10, 10, x, y, w, h);
                         }
                         if( coll ) {
                              // A slot hurts at most once per 20 ticks; since lastHitTime starts
                              // at 0, no hit lands until gameTick exceeds 20.
                              if (GameWorld.gameTick - lastHitTime[i] > 20) {
                                   lastHitTime[i] = GameWorld.gameTick;
                                   byte slot = (byte)i;
                                   TrapManager t = this;
                                   // Recomputes the same current bar angle that rotate uses, then
                                   // normalises it to 0 to 359.
                                   int refAng = (int)(params[slot][3] + (GameWorld.currentTime - GameWorld.startTime) / 36L % 360 * (t.clockwise[slot]?-1:1));
                                   while (refAng < 0) refAng += 360;
                                   refAng %= 360;
                                   // (refAngx, refAngy), that is (±tan/20, 50), acts as a vector
                                   // n; comparing n·hero with n·centre below tells which side of
                                   // the line through the centre perpendicular to n the hero
                                   // stands on.
                                   int refAng2 = t.lookupTan(refAng) / 20;
                                   int refAngx = 0,refAngy = 0;
                                   if ((refAng > 0 && refAng < 90) || (refAng > 180 && refAng < 270)) {
                                        refAngx = refAng2;
                                        refAngy = 50;
                                   } else if ((refAng > 90 && refAng < 180) || (refAng > 270 && refAng < 360)) {
                                        refAngx = -refAng2;
                                        refAngy = 50;
                                   }
                                   // Bars at 0 or 180 push sideways and bars at 90 or 270 push
                                   // vertically, with size 9 or 11; at 90, a hero below and right
                                   // of centre with clockwise false gets pushY = 10 + 1 = 11, and
                                   // a hero above gets the sign flipped.
                                   if (refAng != 0 && refAng != 180) {
                                        if (refAng == 90 || refAng == 270) {
                                             if (GameWorld.hero.posY > t.params[slot][1])
                                             {
                                                  t.pushY = 10 +
                                                   1 * (t.clockwise[slot]?-1:1) * (GameWorld.hero.posX > t.params[slot][0]?1:-1);
                                                  t.pushX = 0;
                                             } else {
                                                  t.pushY = 10 +
                                                   1 * (t.clockwise[slot]?-1:1) * (GameWorld.hero.posX > t.params[slot][0]?-1:1);
                                                  t.pushY = -t.pushY;
                                                  t.pushX = 0;
                                             }
                                        } else {
                                             int h2Ang = refAngx * t.params[slot][0] + refAngy * t.params[slot][1];
                                             int refAngxy = refAngx * GameWorld.hero.posX + GameWorld.hero.posY * refAngy;
                                             // The push angle is the bar angle folded to 0 to 179
                                             // and turned 90 degrees toward the hero's side;
                                             // refAng 210 gives 120 or -60, which computeStep
                                             // wraps to 300.
                                             int refAng3 = refAng % 180 + (refAngxy > h2Ang ? 90 : -90);
                                             t.computeStep((int)refAng3, 300, false);
                                             // A 300-long vector divided by 30 yields a push of
                                             // about 10 pixels.
                                             t.pushX = t.dx / 30;
                                             t.pushY = t.dy / 30;
                                        }
                                   } else {
                                        // Example: hero left of and above centre with clockwise
                                        // true gives 10 + (-1)(1) = 9, negated to pushX = -9.
                                        if (GameWorld.hero.posX > t.params[slot][0]) {
                                             t.pushX = 10 +
                                              1 * (t.clockwise[slot]?-1:1) * (GameWorld.hero.posY > t.params[slot][1]?1:-1);
                                             t.pushY = 0;
                                        } else {
                                             t.pushX = 10 +
                                              1 * (t.clockwise[slot]?-1:1) * (GameWorld.hero.posY>t.params[slot][1]?-1:1);
                                             t.pushX = -t.pushX;
                                             t.pushY = 0;
                                        }
                                   }
                                   // When the rules produce no push, the hero is sent back against
                                   // its own velocity.
                                   if (t.pushX == 0 && t.pushY == 0) {
                                        t.pushX = -GameWorld.hero.velocityX;
                                        t.pushY = -GameWorld.hero.velocityY;
                                   }
                                   // Position checks read GameWorld.hero, while movement and
                                   // damage go to the hero argument.
                                   hero.moveBy((int)t.pushX, (int)t.pushY, true);
                                   hero.takeDamage();
                              }
                              // Stops scanning this bar after its first overlapping block, whether
                              // or not the cooldown let it hit; other bars are still tested.
                              break;
                         }
                    }
               }
          }
     }

     /**
      * 按角度查表返回斜率值
      * @param p int
      * @return int
      */
     private int lookupTan(int p) {
          while (p < 0)   p += 360;
          // The table is indexed by the angle's distance from 90 or 270, so indices run 0 to 88; 0
          // and 180 give Integer.MAX_VALUE, 90 and 270 give 0, and the result also overwrites the
          // tanValue field.
          int p2 = p % 360;
          if (p2 % 90 == 0) {
               switch (p2) {
                    case 0:
                    tanValue=Integer.MAX_VALUE;
                    break;
                    case 90:
                    tanValue=0;
                    break;
                    case 180:
                    tanValue=Integer.MAX_VALUE;
                    break;
                    case 270:
                    tanValue=0;
                    break;
               }
          } else if (p2 > 0 && p2 < 90) {
               tanValue = ImageTools.tanTable[(90 - p2) - 1];
          } else if (p2 > 90 && p2 < 180) {
               tanValue = ImageTools.tanTable[(p2 - 90) - 1];
          } else if (p2 > 180 && p2 < 270) {
               tanValue = ImageTools.tanTable[(270 - p2) - 1];
          } else if (p2 > 270 && p2 < 360) {
               tanValue = ImageTools.tanTable[(p2 - 270) - 1];
          }
          return tanValue;
     }
}
