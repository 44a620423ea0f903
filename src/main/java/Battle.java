/*
 * Runs one battle from loading to cleanup, keeping shared battle state in statics: the running
 * instance, flag bits and a parameter. runBattle loads the scene and the enemy team, builds
 * allUnits from both armies, loads sprites and places units. It then runs battleLoop, which
 * alternates player and enemy act calls until battleResult is non-zero, and afterwards
 * finishBattle shows the outcome and releases everything. Set bonuses counted on each Hero are
 * applied once, before the first turn. Army.act calls endTurn after each side's turn; endTurn
 * refreshes the living units and sets battleResult through checkBattleEnd.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Battle
{
   /**
    * Set by the constructor; Army reaches the running battle through it, so the most recently
    * constructed Battle is the one used.
    */
   public static Battle instance;
   private Graphics graphics = GameState.graphics;
   public Army playerArmy;
   public Army enemyArmy;
   /**
    * Bit flags: 0x2 starts the player in auto mode, 0x4 stops a finished army from ending its
    * round early, 0x10 and 0x20 preset the enemy and player timers from battleParam, 0x40
    * refreshes the party afterwards, and 0x80 makes the battle a win after battleParam player
    * turns.
    */
   public static int battleFlags;
   public static int battleParam;
   public BattleUnit[] allUnits;
   /**
    * Positions are fractions of the screen size, so layouts scale with the display: the player
    * stands on the right, the enemy on the left. Army.placeUnits picks rows through its formation
    * table, so player formations can only use slots 0 to 2.
    */
   public static final int[][] playerPositions = new int[][]{{Screen.width * 91 / 100, Screen.height * 45 / 100}, {Screen.width * 77 / 100, Screen.height * 58 / 100}, {Screen.width * 63 / 100, Screen.height * 71 / 100}};
   public static final int[][] enemyPositions = new int[][]{{Screen.width * 38 / 100, Screen.height * 45 / 100}, {Screen.width * 25 / 100, Screen.height * 50 / 100}, {Screen.width * 12 / 100, Screen.height * 61 / 100}, {Screen.width * 40 / 100, Screen.height * 50 / 100}, {Screen.width * 33 / 100, Screen.height * 58 / 100}};
   int titleX;
   int titleY;
   String title = "";
   String message = "";
   /**
    * 0 while the battle runs, 1 for a win, 2 when the player side has no living unit, and 3 when
    * the player army is finished while both sides still have living units.
    */
   public static int battleResult = 0;
   private boolean setAActive;
   private final byte limitA;
   private static boolean setBActive;
   private final byte limitB;
   private boolean setCActive;
   private final byte limitC;
   private boolean setDActive;
   private final byte limitD;
   private static boolean setEActive;
   private final byte limitE;
   
   /**
    * The five limits are fixed here, and this object becomes the shared instance.
    */
   public Battle()
   {
      limitA = 4;
      limitB = 4;
      limitC = 2;
      limitD = 2;
      limitE = 2;
      instance = this;
   }
   
   public int runBattle(int teamId, int flags, int param)
   {
      battleFlags = flags;
      battleParam = param;
      GameState.currentMap.releaseGraphics();
      GameState.setMode(1);
      CharacterPanel.drawLoadingScreen(10);
      GameState.sleep(1000L);
      CharacterPanel.loadBattleScene();
      CharacterPanel.drawLoadingScreen(20);
      EnemyTeam enemyTeam = new EnemyTeam(teamId);
      enemyTeam.loadData();
      CharacterPanel.drawLoadingScreen(30);
      // Companion data is loaded once per distinct enemy id. Each enemy unit then gets a new
      // Companion built from the entry indexed by its own id, and the loaded array is cleared
      // afterwards.
      Companion[] companions = GameState.loadCompanions(TextUtil.distinctIds(enemyTeam.unitIds, true));
      for(int i = 0; i < enemyTeam.unitIds.length; ++i)
         enemyTeam.units[i] = new Companion(companions[enemyTeam.unitIds[i]]);
      for(int i = 0; i < companions.length; ++i)
         companions[i] = null;
      companions = null;
      CharacterPanel.drawLoadingScreen(40);
      GameState.party.refreshMembers();
      CharacterPanel.drawLoadingScreen(50);
      playerArmy = GameState.party;
      enemyArmy = enemyTeam;
      // Order matters: allUnits must exist before loadUnitSprites runs, and the sprites must exist
      // before placeUnits writes their coordinates.
      buildUnitArray();
      CharacterPanel.drawLoadingScreen(60);
      loadUnitSprites();
      CharacterPanel.drawLoadingScreen(70);
      GameState.party.placeUnits(playerPositions);
      enemyTeam.placeUnits(enemyPositions);
      CharacterPanel.drawLoadingScreen(80);
      for(int i = 0; i < allUnits.length; ++i)
      {
         allUnits[i].setAnimation(0);
         allUnits[i].refreshStats();
      }
      CharacterPanel.drawLoadingScreen(100);
      TextUtil.playMusic(1, true);
      showIntro();
      battleLoop();
      finishBattle(battleResult);
      Screen.endFrame();
      return battleResult;
   }
   
   public void setupBattle(String messageText, int x, int y, String titleText)
   {
      title = titleText;
      message = messageText;
      titleX = x;
      titleY = y;
   }
   
   public void showIntro()
   {
      // battleResult is cleared before the title check, so every battle loop starts at 0.
      battleResult = 0;
      // Without a title there is no intro, and the 0x10 and 0x20 timer presets are skipped as
      // well.
      if((title == null) || (title.length() == 0))
         return;
      CharacterPanel.renderScene(GameState.graphics);
      CharacterPanel.drawBattleHeroes(GameState.graphics);
      GameState.setMode(2);
      title = null;
      if((battleFlags & 0x20) != 0)
         playerArmy.timer = battleParam;
      if((battleFlags & 0x10) != 0)
         enemyArmy.timer = battleParam;
   }
   
   private void finishBattle(int result)
   {
      CharacterPanel.redrawFrames(1);
      // Status counters on the player units are cleared so these effects do not carry into the
      // next battle.
      for(int i = 0; i < playerArmy.units.length; ++i)
      {
         BattleUnit unit = playerArmy.units[i];
         unit.burnTurns = 0;
         unit.confusedTurns = 0;
         unit.frozenTurns = 0;
         unit.buffTurns = 0;
      }
      // Result 1 shows rewards, while results 2 and 3 each show a message box; the reward call
      // needs the player army to be a BattleParty.
      switch(result)
      {
      case 1:
         ((BattleParty)playerArmy).showRewards();
         break;
      case 2:
         CharacterPanel.drawMessageBox(graphics, "\u6211\u65b9\u6218\u8d25\u3002", 10, 3);
         break;
      case 3:
         CharacterPanel.drawMessageBox(graphics, "\u6211\u65b9\u9003\u8dd1", 10, 3);
      }
      // Player units are reset when flag 0x40 is set or battleParam equals 1.
      if(((0x40 & battleFlags) != 0) | (battleParam == 1))
         playerArmy.refresh();
      // Shared unit resources are released first, then each army's sprites and the panel images,
      // and only then are the map graphics reloaded.
      TextUtil.releaseUnits(allUnits);
      allUnits = null;
      playerArmy.release();
      enemyArmy.release();
      playerArmy = null;
      enemyArmy = null;
      CharacterPanel.releaseImages();
      GameState.currentMap.loadGraphics();
   }
   
   private void loadUnitSprites()
   {
      // Animations are cached by animation name plus image mode, so units with the same look share
      // one Animation. A failed load leaves that unit's animation unset and is not cached, so the
      // next unit with the same key tries again.
      Hashtable cache = new Hashtable();
      Sprite effectTemplate = new Sprite("effect", 0, true);
      Sprite auraTemplate = new Sprite("zhishi", 0, true);
      for(int i = 0; i < allUnits.length; ++i)
      {
         BattleUnit unit = allUnits[i];
         unit.avatar = new Sprite();
         String key = new StringBuffer().append(unit.animationName).append(unit.imageMode).toString();
         if(cache.containsKey(key))
         {
            unit.avatar.animation = (Animation)cache.get(key);
         }
         else
         {
            try
            {
               unit.avatar.animation = new Animation(unit.animationName, unit.imageMode, true);
               cache.put(key, unit.avatar.animation);
            }
            catch(Exception e)
            {
            }
         }
         // Each unit gets its own copies of the effect and aura templates.
         unit.actionSprite = effectTemplate.copy();
         unit.auraSprite = auraTemplate.copy();
      }
   }
   
   private void battleLoop()
   {
      GameState.currentMap.showDialog(-1, -1, message, title);
      GameState.setMode(2);
      applySetBonuses();
      // The enemy always acts in auto mode; only the player side depends on flag 0x2.
      boolean autoMode = (battleFlags & 0x2) != 0;
      boolean battleEnded = false;
      while(!battleEnded)
      {
         playerArmy.act(enemyArmy, autoMode);
         // With flag 0x80, the player wins once its turnCount reaches battleParam, and the enemy
         // does not act in that round. Otherwise the enemy acts only if the player's turn has not
         // already decided the battle.
         if(((battleFlags & 0x80) != 0) && (playerArmy.turnCount >= battleParam)) {
            battleResult = 1;
         } else if((battleResult == 0)) {
            enemyArmy.act(playerArmy, true);
         }
         if((battleResult == 0))
         {
            CharacterPanel.renderScene(graphics);
            Screen.instance.flush();
            GameState.waitFrame();
         }
         else
         {
            battleEnded = true;
         }
      }
   }
   
   private void applySetBonuses()
   {
      // Each set needs an exact count on some Hero (A 4, B 3, C 5, D 3, E 2), so a higher count
      // does not trigger it. Every player unit must be a Hero, or the cast throws a
      // ClassCastException.
      setAActive = false;
      setBActive = false;
      setCActive = false;
      setDActive = false;
      setEActive = false;
      for(int i = 0; i < playerArmy.units.length; ++i)
      {
         if(((Hero)playerArmy.units[i]).setCountA == 4)
         {
            setAActive = true;
         }
         if(((Hero)playerArmy.units[i]).setCountB == 3)
         {
            setBActive = true;
         }
         if(((Hero)playerArmy.units[i]).setCountC == 5)
         {
            setCActive = true;
         }
         if(((Hero)playerArmy.units[i]).setCountD == 3)
         {
            setDActive = true;
         }
         if(((Hero)playerArmy.units[i]).setCountE == 2)
         {
            setEActive = true;
         }
      }
      // Sets C and D buff player units; sets A, B and E act on enemy units.
      for(int i = 0; i < playerArmy.units.length; ++i)
      {
         applySetC(i);
         applySetD(i);
      }
      for(int i = 0; i < enemyArmy.units.length; ++i)
      {
         applySetA(i);
         applySetB(i);
         applySetE(i);
      }
   }
   
   private void applySetE(int index)
   {
      // Set E deals a flat 100 damage to the unit while any enemy is still alive.
      if((enemyArmy.countAlive() > 0))
      {
         if((setEActive))
         {
            enemyArmy.units[index].gainHp(-100);
            enemyArmy.units[index].onAfterAttack(enemyArmy, playerArmy, null);
         }
      }
   }
   
   private void applySetD(int index)
   {
      if((setDActive))
         playerArmy.units[index].defenseUpTurns = 2;
   }
   
   private void applySetC(int index)
   {
      if((setCActive))
         playerArmy.units[index].attackUpTurns = 2;
   }
   
   private void applySetA(int index)
   {
      // Set A gives the unit 4 turns of reduced attack. Any unit already carrying attackDownTurns
      // also loses debuffPercent of its attack now; for example, with debuffPercent 20, a minimum
      // attack of 50 drops by 10 to 40.
      if((setAActive))
         enemyArmy.units[index].attackDownTurns = 4;
      if((enemyArmy.units[index].attackDownTurns > 0) && (enemyArmy.countAlive() > 0))
      {
         BattleUnit victim = enemyArmy.units[index];
         victim.effectiveMinAttack -= victim.effectiveMinAttack * GameState.debuffPercent / 100;
         victim = enemyArmy.units[index];
         victim.effectiveMaxAttack -= victim.effectiveMaxAttack * GameState.debuffPercent / 100;
      }
   }
   
   private void applySetB(int index)
   {
      // Burn damage is defenseFactor times defense, so a unit with factor 2 and defense 15 loses
      // 30 hp; the effect plays at the unit's home position.
      if((setBActive))
         enemyArmy.units[index].burnTurns = 4;
      if((enemyArmy.units[index].burnTurns > 0) && (enemyArmy.countAlive() > 0))
      {
         enemyArmy.units[index].actionSprite.playAnimation(2, true, false, true, false, enemyArmy.units[index].homeX, enemyArmy.units[index].homeY);
         enemyArmy.units[index].gainHp(-enemyArmy.units[index].defenseFactor * enemyArmy.units[index].defense);
         enemyArmy.units[index].onAfterAttack(enemyArmy, playerArmy, null);
      }
   }
   
   private void checkBattleEnd()
   {
      // Player defeat is checked first, so the result is 2 when both sides are empty.
      if(playerArmy.countAlive() == 0)
         battleResult = 2;
      else if(enemyArmy.countAlive() == 0)
         battleResult = 1;
      else if(playerArmy.finished)
         battleResult = 3;
   }
   
   private void buildUnitArray()
   {
      // The array is sized by unitCount rather than units.length, with player units first and
      // enemy units after them; player damage timers start at -1.
      allUnits = new BattleUnit[playerArmy.unitCount + enemyArmy.unitCount];
      int idx = 0;
      for(int i = 0; i < playerArmy.unitCount; ++i)
      {
         playerArmy.units[i].mirrored = false;
         allUnits[idx++] = playerArmy.units[i];
         for(int j = 0; j < playerArmy.units[i].damageTimers.length; ++j)
            playerArmy.units[i].damageTimers[j] = -1;
      }
      for(int i = 0; i < enemyArmy.unitCount; ++i)
      {
         // Enemy kinds 77, 78 and 79 are mirrored, so placeUnits flips their avatars.
         if(((enemyArmy.units[i].kind == 77 ? 1 : 0) | (enemyArmy.units[i].kind == 78 ? 1 : 0) | (enemyArmy.units[i].kind == 79 ? 1 : 0)) != 0)
            enemyArmy.units[i].mirrored = true;
         allUnits[idx++] = enemyArmy.units[i];
      }
   }
   
   public void sortAndDraw()
   {
      // Swap sort by avatar y, so units lower on screen are painted last and appear in front. This
      // reorders allUnits, so indices into it are not stable across draws.
      for(int i = 0; i < allUnits.length - 1; ++i)
         for(int j = i + 1; j < allUnits.length; ++j)
            if(allUnits[i].avatar.y > allUnits[j].avatar.y)
            {
               BattleUnit tmp = allUnits[i];
               allUnits[i] = allUnits[j];
               allUnits[j] = tmp;
            }
      for(int i = 0; i < allUnits.length; ++i)
         allUnits[i].paint(graphics);
   }
   
   public void resetUnits()
   {
      for(int i = 0; i < allUnits.length; ++i)
      {
         // Only living units are made visible again and moved back to their home positions.
         if(allUnits[i].alive)
         {
            allUnits[i].avatar.visible = true;
            allUnits[i].setAnimation(0);
            allUnits[i].avatar.x = allUnits[i].homeX;
            allUnits[i].avatar.y = allUnits[i].homeY;
         }
      }
   }
   
   public void endTurn()
   {
      for(int i = 0; i < allUnits.length; ++i)
      {
         if(allUnits[i].alive)
         {
            allUnits[i].updateStatusIcon();
            allUnits[i].setAnimation(0);
         }
      }
      checkBattleEnd();
   }
}
