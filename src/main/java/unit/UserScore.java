/*
 * Pairs a name with a score and acts as its own comparator, ordering scores from highest to
 * lowest.
 */
package unit;

import java.util.Comparator;

public class UserScore implements Comparator<UserScore> {
	public String Name;
	public int Score;
	
	public UserScore(){
		
	}
	
	public UserScore(String Name, int Score){
		this.Name = Name;
		this.Score = Score;
	}
	
	@Override
    public int compare(UserScore first, UserScore second) {
        return second.Score - first.Score;
    }
}
