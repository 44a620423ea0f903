/*
 * Loads one enemy team's unit ids from /EnemyTeam.bin; the constructor stores a table index, and
 * loadData, needed before units are used, replaces it with the file's team id.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class EnemyTeam extends Army {
    public EnemyTeam(int teamIdx) {
        this.teamId = (short)teamIdx;
    }
    public void loadData() {
        String resourceName = "/EnemyTeam.bin";
        DataInputStream data = new DataInputStream(resourceName.getClass().getResourceAsStream(resourceName));
        try {
            // Offset gaps match the 4 + 2 × unitCount bytes read below per team.
            data.skipBytes(CharacterData.teamOffsets[this.teamId]);
            this.teamId = data.readShort();
            this.unitCount = data.readShort();
            this.unitIds = new short[this.unitCount];
            for(int i = 0; i < this.unitCount; i++) {
                this.unitIds[i] = data.readShort();
            }
            this.units = new Companion[this.unitCount];
            data.close();
            data = null;
        } catch(IOException e) {}
    }
    public BattleUnit findUnit(int condition) {
        return findAvailable(condition);
    }
}
