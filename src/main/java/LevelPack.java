/**
 * Holds a pack's name, level count, completed count, and current level (starting at 1).
 */
class LevelPack {
	public String name;
	public char maxLevel;
	public char levelsCompleted;
	public char actLevel;
	
	LevelPack(String name,char maxLevel) {
		this.name=name;
		this.maxLevel=maxLevel;
		levelsCompleted=0;
		actLevel=1;
	}

}
