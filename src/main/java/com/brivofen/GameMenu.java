/*
 * Runs the overlay screens shown over the game world. enterState resets the shared ImageTools
 * scroll and selection state and sets screenState. paint draws the current screen each frame, and
 * keyPressed turns keys into cursor moves or into an action code stored in pendingAction with
 * ImageTools.pressed set. When drawPanel later returns 1, paint acts on that code: it opens
 * another screen through enterState, or it clears GameWorld.running and copies the code into
 * targetScreen. The prop inventory reads and writes item counts through ProgressStore, and the
 * quit confirmation checks RankingStore scores to decide between name entry and returning 1.
 */
package com.brivofen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DrawUtil;
import unnamed.GameConfig;
import unnamed.ImageTools;
import unnamed.ProgressStore;
import unnamed.RankingStore;

/**
 * Overlay menu for in-game screens, chosen by screenState: 2 help, 11 lose, 15 pause menu, 19 win,
 * 43 name entry, 44 level intro, 119 all-clear, 120 prop inventory, 121 quit confirmation. Each
 * screen waits for ImageTools.drawPanel to report its open or close animation finished before acting,
 * and keys are ignored until ImageTools.scrollTick is 1.
 */
public final class GameMenu {
   /**
    * Text scrolled in the box on screen 119; it is public and static and is not assigned in this
    * class.
    */
   public static String scrollText;
   /**
    * Takes the values 110, 135, 160 and 185 (steps of 25) for continue, sound, help and quit, and
    * is also the Y of the black highlight bar.
    */
   private int cursorY = 110; // Pause menu cursor Y
   /**
    * Only 150 or 175, flipped by the up and down keys. enterState does not reset it, so the win
    * and lose screens share the last choice.
    */
   private int buttonY = 150;  // Win/Lose screen button Y
   /**
    * keyPressed may set this to 121 directly, bypassing enterState, so the panel's scroll state
    * stays as it was and keys keep working at once.
    */
   byte screenState;
   private Image continueImage = null; // Button: Continue Game
   private Image helpImage = null; // Button: Help
   private Image soundToggleImage = null; // Button: Toggle Sound Label
   private Image soundOnImage = null; // Button: Sound On
   private Image soundOffImage = null; // Button: Sound Off
   private Image quitImage = null; // Button: Quit
   private Image clearImage = null; // Stage Cleared Image
   private NameEntryScreen nameEntry = null;
   /**
    * Receives pendingAction when a screen closes and stops GameWorld.running; it is not read in
    * this class.
    */
   int targetScreen;
   /**
    * Holds -999 after enterState. Code -1000 opens help and -1001 opens name entry when the pause
    * panel closes; codes such as 122 (retry) and 80 (next level) pass out through targetScreen.
    */
   private int pendingAction; // Target screen after animation
   private Image propImage1 = null; // Prop Icon 1
   private Image propImage2 = null; // Prop Icon 2
   private Image propImage3 = null; // Prop Icon 3
   private Image propImage4 = null; // Prop Icon 4
   private Image propImage5 = null; // Prop Icon 5
   private Image propImage6 = null; // Prop Icon 6
   private Image giftImage = null; // Gift Icon
   private Image winImage = null; // Win Text
   private Image nextLevelImage = null; // Button: Next Level
   private Image exitButtonImage = null; // Button: Exit
   private Image loseImage = null; // Lose Text
   private Image retryImage = null; // Button: Retry
   /**
    * Reused for each level label; setLength(0) clears it before the prefix is appended again, so
    * its initial contents are overwritten.
    */
   private static StringBuffer levelPrefixBuffer = new StringBuffer("\u7b2c"); // Level prefix
   private static String levelSuffix = new String("\u5173"); // Level suffix
   private static String levelLabel; // Cached level title
   /**
    * Starts at 0, so the first paint of screen 44 builds the label for any nonzero level.
    */
   private static int lastLevel = 0;
   /**
    * Vertical text offset for screen 119; after passing the scroll limit it wraps to -63.
    */
   private int scrollOffset = 0;
   /**
    * Only 1 shows the inventory list; other values switch the arrow keys to paging with
    * ImageTools.selectedItem.
    */
   private static byte subState = 1;
   /**
    * Y of the highlighted prop row: 57 + 22k for k from 0 to 5, giving 57 to 167. The same value
    * picks the description and is passed to applyItemEffect.
    */
   private int selectedRow = 57; // Selected prop row
   /**
    * The counts are reloaded from ProgressStore on every inventory frame. A decrement made in
    * keyPressed lasts only because it is saved straight away. itemCount2 (stun) is drawn on row
    * 101 and itemCount3 (speed) on row 123.
    */
   private int itemCount0;
   private int itemCount1;
   private int itemCount3;
   private int itemCount2;
   private int itemCount4;
   private int itemCount5;
   /**
    * Holds getDifficulty and is written back unchanged by saveRecord.
    */
   private int bonusCount;
   /**
    * The description box. textScroll restarts at -boxHeight + 10, which is -53 with these values.
    */
   private int boxX = 31;
   private int boxY = 194;
   private int boxWidth = 175;
   private int boxHeight = 63;
   private int textScroll = 0;
   /**
    * Matched to rows 57, 79, 101, 123, 145 and 167 in that order.
    */
   public static String itemDesc0; // Item descriptions
   public static String itemDesc1;
   public static String itemDesc2;
   public static String itemDesc3;
   public static String itemDesc4;
   public static String itemDesc5;
   /**
    * The screen that quit confirmation (121) returns to when it is cancelled with key -7.
    */
   private byte returnState;

   /**
    * giftImage is loaded in every case. The other images load only when menuImagesEnabled;
    * otherwise paint draws strings in their place. clearImage is loaded later, on first use.
    */
   public GameMenu() {
      this.giftImage = DrawUtil.loadImage("/com/res/prop/gift.png");
      if(GameConfig.menuImagesEnabled) {
         this.propImage1 = DrawUtil.loadImage("/com/res/prop/1.png");
         this.propImage2 = DrawUtil.loadImage("/com/res/prop/2.png");
         this.propImage3 = DrawUtil.loadImage("/com/res/prop/3.png");
         this.propImage4 = DrawUtil.loadImage("/com/res/prop/4.png");
         this.propImage5 = DrawUtil.loadImage("/com/res/prop/5.png");
         this.propImage6 = DrawUtil.loadImage("/com/res/prop/6.png");
         this.winImage = DrawUtil.loadImage("/com/res/menu/shengli.png");
         this.nextLevelImage = DrawUtil.loadImage("/com/res/menu/xiayiguan.png");
         this.exitButtonImage = DrawUtil.loadImage("/com/res/menu/tuichu.png");
         this.loseImage = DrawUtil.loadImage("/com/res/menu/shibai.png");
         this.retryImage = DrawUtil.loadImage("/com/res/menu/chonglai.png");
         this.continueImage = DrawUtil.loadImage("/com/res/menu/R1.png");
         this.helpImage = DrawUtil.loadImage("/com/res/menu/R2.png");
         this.soundToggleImage = DrawUtil.loadImage("/com/res/menu/R3.png");
         this.soundOnImage = DrawUtil.loadImage("/com/res/menu/R0.png");
         this.soundOffImage = DrawUtil.loadImage("/com/res/menu/R5.png");
         this.quitImage = DrawUtil.loadImage("/com/res/menu/R4.png");
      }

      this.nameEntry = new NameEntryScreen();
   }

   public final void enterState(byte state) {
      // Clears held direction flags so movement held when the menu opened is not still seen as
      // held afterwards.
      GameWorld.hero.upHeld = false;
      GameWorld.hero.downHeld = false;
      GameWorld.hero.leftHeld = false;
      GameWorld.hero.rightHeld = false;
      
      ProgressStore.getInstance().loadRecord();
      
      this.screenState = state;
      // Recentres the panel and sets scrollTick to 0, so the opening animation starts over and
      // keys are ignored until scrollTick reaches 1.
      ImageTools.originX = GameConfig.centerX;
      ImageTools.originY = GameConfig.centerY;
      ImageTools.scrollX = 0;
      ImageTools.scrollY = 0;
      ImageTools.scrollTick = 0;
      // -999 matches none of the codes that paint or the caller act on specially.
      this.pendingAction = -999;
      ImageTools.selectedItem = 1;
      this.selectedRow = 57;
      subState = 1;
   }

   /**
    * Each branch draws the panel first; its contents appear only once scrollTick is 1. Anchor 17
    * is HCENTER|TOP, 33 is HCENTER|BOTTOM and 40 is RIGHT|BOTTOM; anchor 0 is treated as TOP|LEFT.
    */
   public final void paint(Graphics graphics) {
      switch(this.screenState) {
      case 2:
         graphics.setColor(15190074);
         // Closing help returns to the pause menu (15) whatever pendingAction holds.
         if(ImageTools.drawPanel(graphics, 90, 90, 5) == 1) {
            this.enterState((byte)15);
         }

         if(ImageTools.scrollTick == 1) {
            graphics.setColor(0);
            // Pages through the help text using ImageTools.selectedItem, which keys -4 and -3
            // move.
            ImageTools.drawList(graphics, GameConfig.helpText, GameConfig.helpTextX, GameConfig.helpTextY, GameConfig.helpTextWidth, GameConfig.helpTextHeight, ImageTools.selectedItem);
         }

         ImageTools.drawBottomBar(graphics, (byte)1, GameConfig.screenWidth, GameConfig.screenHeight, 40);
         return;
      default:
         // Lose screen: on close the pending code (122 after retry) goes to targetScreen.
         if(this.screenState == 11) {
            graphics.setColor(15190074);
            if(ImageTools.drawPanel(graphics, 50, 60, 5) == 1) {
               GameWorld.running = false;
               this.targetScreen = this.pendingAction;
            }

            if(ImageTools.scrollTick == 1) {
               graphics.setColor(0);
               // The highlight is filled before the buttons so they draw on top. Its Y is buttonY,
               // matching the fixed button Y values 150 and 175.
               graphics.fillRect(GameConfig.centerX - 48, this.buttonY, 95, 18);
               if(GameConfig.menuImagesEnabled) {
                  graphics.drawImage(this.retryImage, GameConfig.centerX, 150, 17);
                  graphics.drawImage(this.exitButtonImage, GameConfig.centerX, 175, 17);
                  graphics.drawImage(this.loseImage, GameConfig.centerX, GameConfig.centerY - 60 + 10, 17);
               } else {
                  graphics.setColor(16777215);
                  graphics.setFont(GameConfig.titleFont);
                  graphics.drawString("\u91cd\u65b0\u6765\u8fc7", GameConfig.centerX, 150, 17);
                  graphics.drawString("\u9000\u51fa\u6e38\u620f", GameConfig.centerX, 175, 17);
                  graphics.setColor(16711680);
                  graphics.drawString("\u6e38\u620f\u5931\u8d25", GameConfig.centerX, GameConfig.centerY - 60 + 10, 17);
               }
            }

            return;
         } else if(this.screenState == 19) {
            graphics.setColor(15190074);
            if(ImageTools.drawPanel(graphics, 50, 60, 5) == 1) {
               GameWorld.running = false;
               this.targetScreen = this.pendingAction;
            }

            if(ImageTools.scrollTick == 1) {
               graphics.setColor(0);
               graphics.fillRect(GameConfig.centerX - 48, this.buttonY, 95, 18);
               if(GameConfig.menuImagesEnabled) {
                  graphics.drawImage(this.nextLevelImage, GameConfig.centerX, 150, 17);
                  graphics.drawImage(this.exitButtonImage, GameConfig.centerX, 175, 17);
                  graphics.drawImage(this.winImage, GameConfig.centerX, GameConfig.centerY - 60 + 10, 17);
               } else {
                  graphics.setColor(16777215);
                  graphics.setFont(GameConfig.titleFont);
                  graphics.drawString("\u4e0b\u4e00\u5173", GameConfig.centerX, 150, 17);
                  graphics.drawString("\u9000\u51fa\u6e38\u620f", GameConfig.centerX, 175, 17);
                  graphics.setColor(16776960);
                  graphics.drawString("\u606d\u559c\u8fc7\u5173", GameConfig.centerX, GameConfig.centerY - 60 + 10, 17);
               }
            }

            return;
         } else if(this.screenState == 120) {
            // Only subState 1 draws anything; other values leave the panel blank here.
            switch(subState) {
            case 1:
               graphics.setColor(15190074);
               if(ImageTools.drawPanel(graphics, 100, 120, 5) == 1) {
                  GameWorld.running = false;
               }

               if(ImageTools.scrollTick == 1) {
                  // Read every frame, so anything drawn here reflects the saved record and not a
                  // value kept from earlier.
                  this.itemCount0 = ProgressStore.getInstance().getHealItems();
                  this.itemCount1 = ProgressStore.getInstance().getShieldItems();
                  this.itemCount3 = ProgressStore.getInstance().getSpeedItems();
                  this.itemCount2 = ProgressStore.getInstance().getStunItems();
                  this.itemCount4 = ProgressStore.getInstance().getTimeItems();
                  this.itemCount5 = ProgressStore.getInstance().getGiftItems();
                  this.bonusCount = ProgressStore.getInstance().getDifficulty();

                  int scrollLimit;

                  graphics.setFont(GameConfig.titleFont);
                  graphics.setColor(0);
                  // The bar spans the row width at selectedRow; the rows below are 22 pixels
                  // apart, each with a counter at x 202.
                  graphics.fillRect(GameConfig.centerX - 97, this.selectedRow, 194, 18);
                  if(GameConfig.menuImagesEnabled) {
                     graphics.drawImage(this.propImage1, 60, 57, 0);
                     ImageTools.drawNumber(graphics, MenuScreen.digitImageAlt2, 202, 57, 16, 18, this.itemCount0, 12);
                     graphics.drawImage(MapCell.sprites[3][0], 33, 57, 0);
                     graphics.drawImage(this.propImage2, 60, 79, 0);
                     ImageTools.drawNumber(graphics, MenuScreen.digitImageAlt2, 202, 79, 16, 18, this.itemCount1, 12);
                     graphics.drawImage(MapCell.sprites[7][0], 34, 77, 0);
                     graphics.drawImage(this.propImage3, 60, 101, 0);
                     ImageTools.drawNumber(graphics, MenuScreen.digitImageAlt2, 202, 101, 16, 18, this.itemCount2, 12);
                     graphics.drawImage(MapCell.sprites[6][0], 33, 101, 0);
                     graphics.drawImage(this.propImage4, 60, 123, 0);
                     ImageTools.drawNumber(graphics, MenuScreen.digitImageAlt2, 202, 123, 16, 18, this.itemCount3, 12);
                     graphics.drawImage(MapCell.sprites[11][0], 32, 122, 0);
                     graphics.drawImage(this.propImage5, 60, 145, 0);
                     ImageTools.drawNumber(graphics, MenuScreen.digitImageAlt2, 202, 145, 16, 18, this.itemCount4, 12);
                     graphics.drawImage(MapCell.sprites[0][0], 33, 144, 0);
                     graphics.drawImage(this.propImage6, 60, 167, 0);
                     ImageTools.drawNumber(graphics, MenuScreen.digitImageAlt2, 202, 167, 16, 18, this.itemCount5, 12);
                     graphics.drawImage(this.giftImage, 34, 167, 0);
                  }

                  graphics.setFont(GameConfig.textFont);
                  graphics.setColor(10526900);
                  graphics.drawRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                  String description = null;
                  // A row outside the six values leaves description null.
                  switch(this.selectedRow) {
                  case 57:
                     description = itemDesc0;
                     break;
                  case 79:
                     description = itemDesc1;
                     break;
                  case 101:
                     description = itemDesc2;
                     break;
                  case 123:
                     description = itemDesc3;
                     break;
                  case 145:
                     description = itemDesc4;
                     break;
                  case 167:
                     description = itemDesc5;
                  }

                  // A result of 0 or more advances the offset; a negative one resets it to 0. The
                  // step comes from MainCanvas.timeScale: above 30 gives 3, 21 to 30 gives 2,
                  // otherwise 1. For example, timeScale 25 adds 2 per frame until the offset
                  // passes scrollLimit, then it wraps to -53.
                  if((scrollLimit = ImageTools.drawScrollText(graphics, description, this.boxX + 10, this.boxY + 5, this.boxWidth - 10, this.boxHeight - 10, 0, this.textScroll)) >= 0) {
                     if(MainCanvas.timeScale > 30) {
                        GameConfig.scrollStep = 3;
                     } else if(MainCanvas.timeScale > 20) {
                        GameConfig.scrollStep = 2;
                     } else {
                        GameConfig.scrollStep = 1;
                     }

                     this.textScroll += GameConfig.scrollStep;
                     if(this.textScroll > scrollLimit) {
                        this.textScroll = -this.boxHeight + 10;
                     }
                  } else {
                     this.textScroll = 0;
                  }
               }

               // The bars are drawn outside the scrollTick check, so they also show during the
               // animation.
               ImageTools.drawBottomBar(graphics, (byte)1, GameConfig.screenWidth, GameConfig.screenHeight, 40);
               ImageTools.drawBottomBar(graphics, (byte)0, 0, GameConfig.screenHeight, 36);
            }

            return;
         } else if(this.screenState == 119) {
            graphics.setColor(15190074);
            if(ImageTools.drawPanel(graphics, 90, 110, 5) == 1) {
               GameWorld.running = false;
            }

            if(ImageTools.scrollTick == 1) {
               graphics.setFont(GameConfig.titleFont);
               graphics.setColor(16711680);
               graphics.drawString("\u606d\u559c\u901a\u5173", GameConfig.centerX, GameConfig.centerY - 110 + 5, 17);
               graphics.setColor(16776960);
               graphics.setFont(GameConfig.textFont);
               
               int scrollLimit;
               if((scrollLimit = ImageTools.drawScrollText(graphics, scrollText, 42, 80, 159, 73, 0, this.scrollOffset)) >= 0) {
                  if(MainCanvas.timeScale > 30) {
                     GameConfig.scrollStep = 3;
                  } else if(MainCanvas.timeScale > 20) {
                     GameConfig.scrollStep = 2;
                  } else {
                     GameConfig.scrollStep = 1;
                  }

                  this.scrollOffset += GameConfig.scrollStep;
                  if(this.scrollOffset > scrollLimit) {
                     this.scrollOffset = -63;
                  }
               } else {
                  this.scrollOffset = 0;
               }

               if(GameConfig.extraArtEnabled) {
                  // Loaded only once, on the first frame that needs it, and kept until release.
                  if(this.clearImage == null) {
                     this.clearImage = DrawUtil.loadImage("/com/res/menu/tongguan.png");
                  }

                  graphics.drawImage(this.clearImage, 42, 158, 0);
               }

               graphics.setFont(GameConfig.textFont);
               // Drawn at the panel's bottom-right corner; on this screen key -7 opens the quit
               // confirmation.
               graphics.drawString("\u8fd4\u56de", GameConfig.centerX + 90 - 5, GameConfig.centerY + 110, 40);
            }

            return;
         } else if(this.screenState == 44) {
            if(ImageTools.drawPanel(graphics, 80, 80, 5) == 1) {
               GameWorld.running = false;
            }

            if(ImageTools.scrollTick == 1) {
               graphics.setFont(GameConfig.textFont);
               graphics.setColor(0);
               // The label is rebuilt only when the level changes; for level 3 it is the prefix,
               // then "3", then levelSuffix.
               if(GameWorld.level != lastLevel) {
                  lastLevel = GameWorld.level;
                  levelPrefixBuffer.setLength(0);
                  levelLabel = levelPrefixBuffer.append("\u7b2c").append(lastLevel).append(levelSuffix).toString();
               }

               graphics.drawString(levelLabel, GameConfig.centerX, GameConfig.introTextY, 33);
               graphics.setFont(GameConfig.textFont);
               // Level numbers start at 1; levelIntroTexts is indexed by level - 1.
               ImageTools.drawList(graphics, GameConfig.levelIntroTexts[GameWorld.level - 1], GameConfig.introTextX, GameConfig.introTextY, 150, 130, ImageTools.selectedItem);
            }
         } else if(this.screenState == 121) {
            // Confirmation uses MenuScreen's dialog instead of a panel.
            MenuScreen.drawDialog(graphics, (byte)1);
            return;
         } else if(this.screenState == 15) {
            graphics.setColor(15190074);
            if(ImageTools.drawPanel(graphics, 50, 60, 5) == 1) {
               // Continue (cursor 110) and key -7 set pressed but leave pendingAction at -999, so
               // closing stops the world and hands -999 to targetScreen.
               if(this.pendingAction == -1000) {
                  this.enterState((byte)2);
               } else if(this.pendingAction == -1001) {
                  this.enterState((byte)43);
               } else {
                  GameWorld.running = false;
                  this.targetScreen = this.pendingAction;
               }
            }

            if(ImageTools.scrollTick == 1) {
               graphics.setColor(0);
               graphics.fillRect(GameConfig.centerX - 48, this.cursorY, 95, 18);
               if(GameConfig.menuImagesEnabled) {
                  graphics.drawImage(this.continueImage, 89, 110, 0);
                  graphics.drawImage(this.soundToggleImage, 89, 135, 0);
                  // Volume 0 shows the off image and any other value shows the on image.
                  if(MidiPlayer.volume != 0) {
                     graphics.drawImage(this.soundOnImage, 129, 135, 0);
                  } else {
                     graphics.drawImage(this.soundOffImage, 129, 135, 0);
                  }

                  graphics.drawImage(this.helpImage, 89, 160, 0);
                  graphics.drawImage(this.quitImage, 89, 185, 0);
               } else {
                  graphics.setColor(16777215);
                  graphics.setFont(GameConfig.titleFont);
                  graphics.drawString("\u7ee7\u7eed\u6e38\u620f", 89, 110, 0);
                  if(MidiPlayer.volume != 0) {
                     graphics.drawString("\u5f00\u542f\u58f0\u97f3", 89, 135, 0);
                  } else {
                     graphics.drawString("\u5173\u95ed\u58f0\u97f3", 89, 135, 0);
                  }

                  graphics.drawString("\u6e38\u620f\u5e2e\u52a9", 89, 160, 0);
                  graphics.drawString("\u9000\u51fa\u6e38\u620f", 89, 185, 0);
               }
            }

            ImageTools.drawBottomBar(graphics, (byte)1, GameConfig.screenWidth, GameConfig.screenHeight, 40);
            // break, unlike the returns above, falls through to the second bottom bar.
            break;
         } else if(this.screenState == 43) {
            graphics.setColor(15190074);
            // drawPanel's result is ignored here; the name-entry screen ends through keyPressed
            // instead.
            ImageTools.drawPanel(graphics, 90, 120, 5);
            if(ImageTools.scrollTick == 1) {
               this.nameEntry.paint(graphics);
            }

            return;
         } else {
            return;
         }
      }

      ImageTools.drawBottomBar(graphics, (byte)0, 0, GameConfig.screenHeight, 36);
   }

   /**
    * Returns 1 when the menu should be left altogether (name entry finished, or quit confirmed
    * without a ranking score), otherwise -1. State 96 passes the scrollTick gate but matches no
    * case.
    */
   public final int keyPressed(int keyCode) {
      if(ImageTools.scrollTick == 1 || this.screenState == 96) {
         switch(this.screenState) {
         case 2:
            switch(keyCode) {
            case -7:
               ImageTools.pressed = true;
               // Close help with code -1000; paint for state 2 then reopens the pause menu.
               this.pendingAction = -1000;
               break;
            case -4:
               // selectedItem stays between 1 and ImageTools.itemLimit.
               if(ImageTools.selectedItem < ImageTools.itemLimit) {
                  ++ImageTools.selectedItem;
               }
               break;
            case -3:
               if(ImageTools.selectedItem > 1) {
                  --ImageTools.selectedItem;
               }
            }
            break;
         default:
            break;
         case 11:
            switch(keyCode) {
            case -5:
               switch(this.buttonY) {
               case 150:
                  // Retry: the score is zeroed before the world stops, and 122 reaches
                  // targetScreen.
                  this.pendingAction = 122;
                  ImageTools.pressed = true;
                  Hero.score = 0;
                  break;
               case 175:
                  // Quit goes through confirmation, which returns here on cancel.
                  this.returnState = 11;
                  this.screenState = 121;
               }
               break;
            case -2:
            case -1:
               // Two buttons, so up and down both just swap between them.
               if(this.buttonY == 150) {
                  this.buttonY = 175;
               } else if(this.buttonY == 175) {
                  this.buttonY = 150;
               }
            }
            break;
         case 15:
            switch(keyCode) {
            case -7:
               ImageTools.pressed = true;
               break;
            case -6:
            case -5:
            case 53:
               switch(this.cursorY) {
               case 110:
                  ImageTools.pressed = true;
                  break;
               case 135:
                  if(MidiPlayer.volume == 0) {
                     // Toggles between 0 and 4; manager.update applies the new volume.
                     MidiPlayer.volume = 4;
                     MainCanvas.manager.update();
                  } else {
                     MidiPlayer.volume = 0;
                     MainCanvas.manager.update();
                  }
                  break;
               case 160:
                  ImageTools.pressed = true;
                  this.pendingAction = -1000;
                  break;
               case 185:
                  this.returnState = 15;
                  this.screenState = 121;
                  break;
               default:
                  break;
               }
               break;
            case -2:
            case 56:
               // Down wraps from quit (185) to continue (110); otherwise, for example, 135 becomes
               // 160.
               if(this.cursorY == 185) {
                  this.cursorY = 110;
               } else {
                  this.cursorY += 25;
               }
               break;
            case -1:
            case 50:
               // Up wraps from 110 to 185; the break skips the subtraction.
               if(this.cursorY == 110) {
                  this.cursorY = 185;
                  break;
               }

               this.cursorY -= 25;
            }
            break;
         case 19:
            switch(keyCode) {
            case -5:
               switch(this.buttonY) {
               case 150:
                  ImageTools.pressed = true;
                  this.pendingAction = 80;
                  break;
               case 175:
                  this.returnState = 19;
                  this.screenState = 121;
               }
               break;
            case -2:
            case -1:
               if(this.buttonY == 150) {
                  this.buttonY = 175;
               } else if(this.buttonY == 175) {
                  this.buttonY = 150;
               }
            }
            break;
         case 43:
            // When name entry reports 1, the pause cursor is reset for next time and the caller is
            // told to leave.
            if(this.nameEntry.handleKey(keyCode) == 1) {
               this.cursorY = 110;
               return 1;
            }
            break;
         case 44:
            switch(keyCode) {
            case -6:
            case -5:
               // Sets -1001; only the pause screen's close handling acts on that code.
               this.pendingAction = -1001;
               ImageTools.pressed = true;
               break;
            case -4:
            case -2:
               if(ImageTools.selectedItem < ImageTools.itemLimit) {
                  ++ImageTools.selectedItem;
               }
               break;
            case -3:
            case -1:
               if(ImageTools.selectedItem > 1) {
                  --ImageTools.selectedItem;
               }
               break;
            default:
               break;
            }
            break;
         case 119:
            switch(keyCode) {
            case -7:
               this.returnState = 119;
               this.screenState = 121;
               break;
            case -4:
               if(ImageTools.selectedItem < ImageTools.itemLimit) {
                  ++ImageTools.selectedItem;
               }
               break;
            case -3:
               if(ImageTools.selectedItem > 1) {
                  --ImageTools.selectedItem;
               }
            }
            break;
         case 120:
            switch(keyCode) {
            case -7:
               // -7 closes the inventory only in list mode.
               if(subState == 1) {
                  ImageTools.pressed = true;
               }
               break;
            case -6:
            case -5:
               // Reloads the record before the counts change and are saved.
               ProgressStore.getInstance().loadRecord();
               if(subState == 1) {
                  switch(this.selectedRow) {
                  case 57:
                     // A count of 0 does nothing and sets no pressed; otherwise one item is used
                     // up and its effect is applied with the row value.
                     if(this.itemCount0 > 0) {
                        --this.itemCount0;
                        ImageTools.pressed = true;
                        GameWorld.hero.applyItemEffect(this.selectedRow);
                        break;
                     }
                     break;
                  case 79:
                     if(this.itemCount1 > 0) {
                        --this.itemCount1;
                        ImageTools.pressed = true;
                        GameWorld.hero.applyItemEffect(this.selectedRow);
                        break;
                     }
                     break;
                  case 101:
                     if(this.itemCount2 > 0) {
                        --this.itemCount2;
                        ImageTools.pressed = true;
                        GameWorld.hero.applyItemEffect(this.selectedRow);
                        break;
                     }
                     break;
                  case 123:
                     if(this.itemCount3 > 0) {
                        --this.itemCount3;
                        ImageTools.pressed = true;
                        GameWorld.hero.applyItemEffect(this.selectedRow);
                        break;
                     }
                     break;
                  case 145:
                     if(this.itemCount4 > 0) {
                        --this.itemCount4;
                        ImageTools.pressed = true;
                        GameWorld.hero.applyItemEffect(this.selectedRow);
                        break;
                     }
                     break;
                  case 167:
                     // The gift adds a batch to every other item
                     if(this.itemCount5 > 0) {
                        this.itemCount0 += GameConfig.giftBatchSize;
                        this.itemCount1 += GameConfig.giftBatchSize;
                        this.itemCount3 += GameConfig.giftBatchSize;
                        this.itemCount2 += GameConfig.giftBatchSize;
                        this.itemCount4 += GameConfig.giftBatchSize;
                        --this.itemCount5;
                     }
                  }

                  ProgressStore.getInstance();
                  // The save order is 0, 1, 3, 2, 4, 5, so counts 3 and 2 are passed swapped from
                  // the order in which their rows are read, to match getSpeedItems and getStunItems as
                  // used when the screen loads them.
                  ProgressStore.saveRecord(this.itemCount0, this.itemCount1, this.itemCount3, this.itemCount2, this.itemCount4, this.itemCount5, this.bonusCount, ProgressStore.getInstance().getHintCount());
                  ProgressStore.getInstance().loadRecord();
                  break;
               }
               break;
            case -4:
               // Outside list mode, the left and right keys page the list.
               if(subState != 1) {
                  ++ImageTools.selectedItem;
               }
               break;
            case -3:
               if(subState != 1 && ImageTools.selectedItem > 1) {
                  --ImageTools.selectedItem;
               }
               break;
            case -2:
               if(subState != 1) {
                  ++ImageTools.selectedItem;
               }

               if(subState == 1) {
                  // Down wraps from the last row (167) to the first; the description scroll
                  // restarts so the new text starts from its beginning.
                  if(this.selectedRow == 167) {
                     this.selectedRow = 57;
                     this.textScroll = -this.boxHeight + 10;
                     break;
                  }

                  this.selectedRow += 22;
                  this.textScroll = -this.boxHeight + 10;
               }
               break;
            case -1:
               if(subState != 1 && ImageTools.selectedItem > 1) {
                  --ImageTools.selectedItem;
               }

               if(subState == 1) {
                  // Up wraps from the first row (57) to the last, mirroring the down key.
                  if(this.selectedRow == 57) {
                     this.selectedRow = 167;
                     this.textScroll = -this.boxHeight + 10;
                     break;
                  }

                  this.selectedRow -= 22;
                  this.textScroll = -this.boxHeight + 10;
               }
            }
            break;
         case 121:
            switch(keyCode) {
            case -7:
               // Cancel returns to the screen that opened the confirmation, with its panel still
               // open.
               this.screenState = this.returnState;
               break;
            case -6:
               // If the score reaches any of the three ranking scores, name entry (43) opens;
               // otherwise the menu returns 1 straight away.
               boolean reached = false;

               int index;
               // The loop stops at the first ranking score not above Hero.score. With scores 500,
               // 300 and 100 and a score of 150, index 2 matches and name entry opens.
               for(index = 0; index < 3; ++index) {
                  if(Hero.score >= RankingStore.getInstance().getScores()[index]) {
                     reached = true;
                     break;
                  }
               }

               if(reached) {
                  this.enterState((byte)43);
               } else {
                  this.cursorY = 110;
                  return 1;
               }
            }
         }
      }

      // Keys that change nothing, and any key before scrollTick is 1, end here.
      return -1;
   }

   /**
    * Drops image references and the name-entry panel; paint must not run after this, as nameEntry
    * becomes null.
    */
   public final void release() {
      // Clearing the references lets the images be collected; System.gc then asks the VM to
      // reclaim them.
      this.continueImage = null;
      this.helpImage = null;
      this.soundToggleImage = null;
      this.soundOnImage = null;
      this.soundOffImage = null;
      this.quitImage = null;
      
      if(this.nameEntry != null) {
         this.nameEntry.clear();
         this.nameEntry = null;
      }

      this.clearImage = null;
      this.propImage1 = null;
      this.propImage2 = null;
      this.propImage3 = null;
      this.propImage4 = null;
      this.propImage5 = null;
      this.propImage6 = null;
      this.winImage = null;
      this.nextLevelImage = null;
      this.exitButtonImage = null;
      this.loseImage = null;
      this.retryImage = null;
      System.gc();
   }
}
