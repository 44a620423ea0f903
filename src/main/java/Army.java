/*
 * Holds one side of a battle: its units, the unit ids read from a stream, and per-turn counters.
 * placeUnits puts the units on formation slots and records their home positions. act runs one
 * turn: it plays a short redraw pause, lets each unit reset with beginRound, then has actAll pick
 * actors until a stop condition is met, and finally calls Battle.instance.endTurn. Subclasses
 * supply findUnit, which is used when not in auto mode; findAvailable is the automatic choice. The
 * target helpers filter units through canUseAction, while release and killAll tear the side down.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class Army
{
   public BattleUnit[] units;
   public short[] unitIds;
   public short unitCount;
   public int turnCount = 0;
   public int timer = 0;
   public int step = 1;
   public int averageLevel = 0;
   public boolean finished;
   public short teamId;
   /**
    * Row n-1 lists the position indices used when the army has n units, so one unit takes slot 1,
    * two take slots 0 and 2, and five take slots 0 to 4; a unit count of zero or above five falls
    * outside the table.
    */
   private static final byte[][] formationTable = new byte[][]{{1}, {0, 2}, {0, 1, 2}, {0, 2, 3, 4}, {0, 1, 2, 3, 4}};
   private static int gameSpeed = 0;
   private static int spareCount = 0;
   private static boolean spareFlag = false;
   private static final int spareCopy = spareCount;
   
   public void placeUnits(int[][] positions)
   {
      finished = false;
      timer = 0;
      turnCount = 0;
      // The positions array must have a row for every slot the chosen row uses, for example at
      // least five rows when five units use slots 0 to 4.
      byte[] slots = formationTable[units.length - 1];
      for(int k = 0; k < units.length; ++k)
      {
         units[k].setAnimation(0);
         units[k].avatar.x = positions[slots[k]][0];
         units[k].avatar.y = positions[slots[k]][1];
         // Home coordinates are kept for returning units to place after actions and for deciding
         // which way a unit faces.
         units[k].homeX = (short)units[k].avatar.x;
         units[k].homeY = (short)units[k].avatar.y;
         units[k].auraSprite.x = units[k].homeX;
         // The aura sprite sits above the unit by its height, while the action sprite stays at the
         // unit's feet.
         units[k].auraSprite.y = units[k].homeY - units[k].height;
         units[k].actionSprite.x = units[k].homeX;
         units[k].actionSprite.y = units[k].homeY;
         if((units[k].mirrored))
            units[k].avatar.flipX = true;
         // Units standing right of the screen centre get their action sprite flipped horizontally.
         if((units[k].homeX > Screen.width / 2))
            units[k].actionSprite.flipX = true;
      }
      // Runs last because computeAverageLevel reads the filled units array and divides by its
      // length.
      averageLevel = computeAverageLevel();
   }
   
   public void readFrom(DataInputStream stream)
   {
      try
      {
         // Record layout: team id, unit count, then that many shorts of unit ids. A read error is
         // swallowed, leaving whatever was read before it in place.
         teamId = stream.readShort();
         unitCount = stream.readShort();
         unitIds = new short[unitCount];
         for(int i = 0; i < unitCount; ++i)
            unitIds[i] = stream.readShort();
      }
      catch(IOException e)
      {
      }
   }
   
   public void release()
   {
      // Each unit's three sprites are released and every reference is dropped; units is null
      // afterwards, so the army cannot be placed or acted again.
      for(int i = 0; i < units.length; ++i)
      {
         units[i].avatar.release();
         units[i].actionSprite.release();
         units[i].auraSprite.release();
         units[i].avatar = null;
         units[i].actionSprite = null;
         units[i].auraSprite = null;
         units[i] = null;
      }
      units = null;
   }
   
   public int computeAverageLevel()
   {
      int total = 0;
      for(int i = 0; i < units.length; ++i)
         total += units[i].level;
      // Integer division truncates: levels 3, 4 and 4 give 11 / 3 = 3. An empty units array would
      // divide by zero.
      return total / units.length;
   }
   
   public void act(Army opponent, boolean auto)
   {
      timer += step;
      if(timer < 300)
      {
      }
      // The loop runs for splashDelay values 3, 2, 1 and 0, so four frames are drawn with an 80 ms
      // sleep after each.
      CharacterPanel.splashDelay = 3;
      while(CharacterPanel.splashDelay-- >= 0)
      {
         CharacterPanel.renderScene(GameState.graphics);
         CharacterPanel.drawBattleHeroes(GameState.graphics);
         Screen.instance.flush();
         GameState.sleep(80L);
      }
      timer = 0;
      // The counter advances before the finished check, so Battle can compare turnCount against a
      // turn limit.
      ++turnCount;
      if(finished)
         return;
      for(int k = 0; k < units.length; ++k)
         units[k].beginRound();
      actAll(opponent, auto);
      Battle.instance.endTurn();
   }
   
   public void actAll(Army opponent, boolean auto)
   {
      BattleUnit actor = null;
      boolean done = false;
      // Conditions are tried in this order; the loop moves to the next one only when no actor
      // matches the current one.
      int[] conditions = new int[]{22, 18, 2};
      int ti = 0;
      while(!done && ti < conditions.length)
      {
         if(auto)
         {
            actor = findAvailable(conditions[ti]);
         }
         else
         {
            actor = findUnit(conditions[ti]);
         }
         if(actor != null)
         {
            actor.isTargeted = false;
            // The actor steps 4 pixels toward the screen centre for its turn and steps back
            // afterwards, so its x returns to where it was unless takeTurn moves it.
            if((actor.homeX < Screen.width / 2))
               actor.avatar.x += 4;
            else
               actor.avatar.x -= 4;
            int result = actor.takeTurn(this, opponent, auto);
            if((actor.homeX < Screen.width / 2))
               actor.avatar.x -= 4;
            else
               actor.avatar.x += 4;
            if((finished & (Battle.battleFlags & 0x4) == 0))
               done = true;
            // A takeTurn result of 2 ends the rest of this army's round.
            if(2 == result)
               done = true;
         }
         else
         {
            // When no actor fits, the next condition is tried and auto is switched off, so
            // findUnit is used for the rest of the round.
            if(ti < conditions.length)
               ++ti;
            auto = false;
         }
         // The round also stops once unitCount is zero or the opponent has no living unit.
         if(unitCount == 0 || opponent.countAlive() == 0)
            done = true;
      }
   }
   
   public abstract BattleUnit findUnit(int condition);
   
   public BattleUnit findAvailable(int condition)
   {
      for(int i = 0; i < units.length; ++i)
      {
         // A unit qualifies if it has not ended its turn or has not acted yet, and canUseAction
         // accepts the condition; the first such unit in array order is returned.
         if(((!units[i].turnEnded ? 1 : 0) | (!units[i].hasActed ? 1 : 0)) != 0)
            if(units[i].canUseAction(condition))
               return units[i];
      }
      return null;
   }
   
   public BattleUnit[] findTargets(int filter, BattleUnit exclude, int maxTargets)
   {
      // Collects every unit except exclude that passes the filter, then lets
      // CharacterPanel.selectUnits choose up to maxTargets of them.
      Vector targets = new Vector(5);
      for(int k = 0; k < units.length; ++k)
         if(units[k].canUseAction(filter))
            if(units[k] != exclude)
               targets.addElement(units[k]);
      BattleUnit[] result = new BattleUnit[targets.size()];
      for(int j = 0; j < targets.size(); ++j)
         result[j] = (BattleUnit)targets.elementAt(j);
      return CharacterPanel.selectUnits(result, maxTargets, true);
   }
   
   public short countAlive()
   {
      short count = 0;
      for(int i = 0; i < units.length; ++i)
         if(units[i].alive)
            ++count;
      return count;
   }
   
   public BattleUnit[] pickTargets(int filter, BattleUnit exclude, int max)
   {
      Vector candidates = new Vector();
      for(int i = 0; i < units.length; ++i)
         if(units[i] != exclude)
            if(units[i].canUseAction(filter))
               candidates.addElement(units[i]);
      // Picks a contiguous run of candidates from a random start: with 5 candidates and max 2,
      // count is 2 and start is drawn by TextUtil.random between 0 and 3, so the run stays inside
      // the list.
      int count = Math.min(max, candidates.size());
      int start = TextUtil.random(0, candidates.size() - count);
      BattleUnit[] result = new BattleUnit[count];
      for(int k = 0; k < count; ++k)
         result[k] = (BattleUnit)candidates.elementAt(start + k);
      return result;
   }
   
   public void refresh()
   {
      // With no units loaded, the party members held by GameState are reset instead; otherwise
      // each unit is reset and unitCount is set back to the array length.
      if(units == null)
      {
         for(int k = 0; k < GameState.party.memberCount; ++k)
            GameState.party.members[k].resetForBattle();
      }
      else
      {
         for(int k = 0; k < units.length; ++k)
            units[k].resetForBattle();
         unitCount = (short)units.length;
      }
   }
   
   public void killAll()
   {
      if(units == null)
         return;
      for(int i = 0; i < units.length; ++i)
      {
         if(units[i].alive)
         {
            // The huge negative hp change drives each living unit far below zero, then
            // onAfterAttack runs the usual after-hit handling with the enemy army and the party.
            units[i].gainHp(-999999999);
            units[i].onAfterAttack(Battle.instance.enemyArmy, GameState.party, null);
         }
      }
   }
}
