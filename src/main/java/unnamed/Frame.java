/*
 * Holds one boxer record as plain public fields plus two names behind accessors.
 * SaveData.setPlayer writes the saved name, looks and five ratings into such a record, and copy
 * gives a separate duplicate.
 */
package unnamed;

/**
 * One roster record: a boxer's names, five ratings and four looks (each 0..5), with the layout
 * values FrameLoader reads beside them.
 */
public final class Frame {
	/**
	 * Both names start empty rather than null.
	 */
	private String name = "";
	private String firstName = "";
	public short shooting;
	public int defense;
	public short passing;
	public short dunks;
	public short rebounds;
	public short skill;
	public int scaleX;
	public int scaleY;
	public short width;
	public short height;
	public short originX;
	public short originY;
	public short angle;
	public int speedX;
	public int speedY;
	/**
	 * SaveData.setPlayer fills these four looks from savedIndex0 to savedIndex3, cutting each to a
	 * byte.
	 */
	public byte attr0;
	public byte attr1;
	public byte attr2;
	public byte attr3;

	public final String name() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String firstName() {
		return firstName;
	}

	public final void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public final int getSkill() {
		return skill;
	}

	/**
	 * Assigns every field by hand, so a field added to the class must be added here too, or copies
	 * keep its default.
	 */
	public final Frame copy() {
		Frame frame = new Frame();
		frame.name = name;
		frame.firstName = firstName;
		frame.shooting = shooting;
		frame.defense = defense;
		frame.passing = passing;
		frame.dunks = dunks;
		frame.rebounds = rebounds;
		frame.skill = skill;
		frame.scaleX = scaleX;
		frame.scaleY = scaleY;
		frame.width = width;
		frame.height = height;
		frame.originX = originX;
		frame.originY = originY;
		frame.angle = angle;
		frame.speedX = speedX;
		frame.speedY = speedY;
		frame.attr0 = attr0;
		frame.attr1 = attr1;
		frame.attr2 = attr2;
		frame.attr3 = attr3;
		return frame;
	}
}
