/*
 * Holds one row of score data: category, rank, name, score, wins and losses scores, and a lastData
 * flag. Fields start at null, 0 or false and change only through the setters; the setter for score
 * is named setScores while its getter is getScore.
 */
package apps.fakelos.com.triplex.MyClasses;

public class PlayerScores2 {

    private final String classId = "*PlayerScores2*";

    private String  category;
    private int     rank;
    private String  name;
    private int     score;
    private int     winsScore;
    private int     lossesScore;
    private boolean lastData;

    public PlayerScores2() {
    }

    public String getCategory() {
        return category;
    }

    public boolean getLastData() {
        return lastData;
    }

    public int getLossesScore() {
        return lossesScore;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public int getWinsScore() {
        return winsScore;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLastData(boolean lastData) {
        this.lastData = lastData;
    }

    public void setLossesScore(int lossesScore) {
        this.lossesScore = lossesScore;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScores(int score) {
        this.score = score;
    }

    public void setWinsScore(int winsScore) {
        this.winsScore = winsScore;
    }

    @Override
    public String toString() {
        // Prints only rank, name, winsScore, lastData and category; score, lossesScore and the
        // classId tag are left out, and a null name or category prints as null.
        return String.format("...PlayerScores...rank = %s. name = %s ,winsScore = %s, lastData = %s, category = %s\n",
                rank, name, winsScore, lastData, category);
    }

}
