package unnamed;

/**
 * One opponent the career can offer: its record, its place on the ladder (slot), the purse won
 * by beating it (cost) and its rating gap over the player (bonus).
 */
public final class ScoutEntry {
	public final int kind;
	public final int cost;
	public final int bonus;
	public final int slot;
	public Frame record;
	public Frame owner;
	public boolean confirmed;
	private final boolean locked;

	public ScoutEntry(int kind, int rounds, Scene scene, Frame owner, int nameIndex, Object extra, Frame record, int slot, int cost, int bonus, boolean locked, int value0, int value1, int value2) {
		this.kind = kind;
		this.owner = owner;
		this.record = record;
		this.slot = slot;
		this.cost = cost;
		this.bonus = bonus;
		this.locked = locked;
	}

	/**
	 * A locked entry stays locked until it is confirmed.
	 */
	public final boolean isLocked() {
		// locked cannot change, so confirming is the only way to unlock.
		return locked && !confirmed;
	}

	/**
	 * A scene that shows this entry's boxer.
	 */
	public final Scene buildModel(Screen screen) {
		// A scene of its own, not the one Game.newScene keeps, so Game.getAnimator does not reach
		// it.
		Scene model = new Scene();
		model.owner = screen;
		model.init();
		// The looks are given before build starts the idle sequence.
		model.sendEvent(Scene.EVENT_LOOKS, record);
		model.build();
		return model;
	}
}
