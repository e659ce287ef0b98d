/*
 * Runs a turn-based duel screen. Construction builds a fixed set of Animation objects from one
 * sprite cache and one sequence-data resource. startBattle then seeds two Stepper combatants and a
 * precomputed list of per-hit damage offsets. Each render call draws by the state field; in the
 * battle state it draws, then advances the phase machine in updateBattle, so logic moves one step
 * per frame. An exchange is an attack by currentSprite and a counter by spriteObj2; battles end
 * through finishAttack, the skill effect and endBattle, which charges ArchiveScreen.lostCount to
 * GameMain.life and shows the result.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Passes itself to the SpriteCache and to every Stepper it creates.
 */
public class BattleScreen implements ResourceLoader {

	/**
	 * Shared static animations, all assigned by loadAnimations; building another BattleScreen
	 * replaces every one of them with new objects.
	 */
	public static Animation LEFT_SPRITE;
	public static Animation RIGHT_SPRITE;
	public static Animation LEFT_VICTORY;
	public static Animation RIGHT_VICTORY;
	public static Animation LEFT_DEFEAT;
	public static Animation RIGHT_DEFEAT;
	public static Animation LEFT_DEFEND;
	public static Animation RIGHT_DEFEND;
	public static Animation LEFT_AVOID;
	public static Animation RIGHT_AVOID;
	public static Animation LEFT_HIT;
	public static Animation RIGHT_HIT;
	public static Animation LEFT_DEAD;
	public static Animation RIGHT_DEAD;
	public static Animation LEFT_CHARGE;
	public static Animation RIGHT_CHARGE;
	public static Animation LEFT_SKILL;
	public static Animation RIGHT_SKILL;
	public static Animation SKILLEFFECT1;
	public static Animation SKILLEFFECT2;
	public static Animation SKILLEFFECT3;
	public static Animation SKILLEFFECT4;
	public static Animation LEVELUP;
	public static Animation DIE;
	public static Animation RESTORE;
	public static Animation SKILLEFFECT5;
	public static Animation SKILLEFFECT6;
	public static Animation SKILLEFFECT7;
	public static Animation SKILLEFFECT8;
	public static Animation SKILLEFFECT9;
	public static Animation SKILLEFFECT10;
	public static Animation SKILLEFFECT11;
	/**
	 * Built from sequence 59 as its own object; the fly*Frames getters compare
	 * Player2.activeSprite with this exact instance by reference.
	 */
	public static Animation hurtAnim;
	public static Animation STAND;
	public static Animation VS;
	public static Animation BURST;
	public static Animation SCHWARZ;
	public static Animation ENDTACK;
	/** GameMain's skill-cast effect and quick map battle: own copies of sequences 59 and 12. */
	public static Animation skillAnim;
	public static Animation battleAnim;
	/**
	 * Opponent animation drawn at getRightX. It is the even spriteSets entry of the pair while the
	 * counter plays and the odd entry otherwise, or null once phase 4 clears it.
	 */
	private Animation spriteObj2;
	/**
	 * Skill effect of phase 4; non-null from that phase's tick 5 until the effect finishes, and
	 * cleared by startBattle.
	 */
	private Animation effect;
	/**
	 * One value per spriteSets pair, passed as the third Animation constructor argument for both
	 * animations of that pair.
	 */
	private final int[] FRAME_X_TABLE = {288, 306, 319, 330, 360, 374, 392, 413, 435, 459, 497, 514, 537, 547, 560, 572, 0, 19, 37, 71, 87, 106, 133, 143, 169, 178, 189, 218, 232, 256, 273, 483, 1126};
	/**
	 * 66 animations in 33 pairs; pair k sits at entries 2k and 2k+1.
	 */
	public static Vector spriteSets;
	/**
	 * Pair index from getSkillAdjust; it must lie in 0..32 or elementAt throws.
	 */
	private int offestSpIndex;
	public GameMain host;
	/**
	 * Sprite cache used by every animation, assigned per instance through a static field.
	 */
	public static SpriteCache RESFIGHT;
	public static Resource UI2 = null;
	/**
	 * Holds the sequence records; each getSprite helper takes the record offset for its sequence
	 * id from here.
	 */
	public static Resource seqData = null;
	/**
	 * One of the STATE_ constants and chooses the branch render draws; it starts at 0, the battle
	 * state.
	 */
	private int state;
	/**
	 * Two menu entries; pos picks one and renderMenu maps it to one of two fixed stat sets.
	 */
	String[] items = new String[]{"换人物*战斗",
									"换人物*秒杀",
									};
	int pos = 0;

	/**
	 * Passed as the skill id of menu-started battles, then advanced and wrapped, giving 31, 32, 0,
	 * 1, 2 and so on.
	 */
	int blinkOver = 31;

	public int percentBase = 100;

	private final int blinkStep = 2;

	/**
	 * RESFIGHT and seqData must exist before loadAnimations, because every getSprite helper reads
	 * both. If BattleData.init throws, the stack trace is printed and construction still
	 * completes.
	 */
	public BattleScreen(GameMain host) {
		this.RESFIGHT = new SpriteCache(this, "npcdata", 40);
		this.seqData = Resource.load("seqdata", -1);

		this.host = host;
		loadAnimations();
		try {
			BattleData.init(MainCanvas.rawBank.openFrameStream(8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each named animation pairs a sequence id with constructor value 870, 590 or 730 through the
	 * getSprite helpers. Sequences 59 and 12 are built twice, so skillAnim and battleAnim keep a
	 * frameIndex apart from hurtAnim and ENDTACK.
	 */
	private void loadAnimations() {
		RESTORE = getSprite(34);
		LEFT_SPRITE = getSprite(13);
		RIGHT_SPRITE = getSprite(14);
		LEFT_VICTORY = getSprite(22);
		RIGHT_VICTORY = getSprite(35);
		LEFT_DEFEAT = getSprite(60);
		RIGHT_DEFEAT = getSprite(47);
		LEFT_DEFEND = getSprite2(15);
		RIGHT_DEFEND = getSprite2(16);
		LEFT_AVOID = getSprite2(23);
		RIGHT_AVOID = getSprite2(36);
		LEFT_HIT = getSprite2(61);
		RIGHT_HIT = getSprite2(48);
		LEFT_DEAD = getSprite3(17);
		RIGHT_DEAD = getSprite3(18);
		LEFT_CHARGE = getSprite3(24);
		RIGHT_CHARGE = getSprite3(37);
		LEFT_SKILL = getSprite3(62);
		RIGHT_SKILL = getSprite3(49);
		LEVELUP = getSprite(25);
		DIE = getSprite(28);
		SKILLEFFECT1 = getSprite(31);
		SKILLEFFECT2 = getSprite2(26);
		SKILLEFFECT3 = getSprite2(29);
		SKILLEFFECT4 = getSprite2(32);
		SKILLEFFECT5 = getSprite3(27);
		SKILLEFFECT6 = getSprite3(30);
		SKILLEFFECT7 = getSprite3(33);
		SKILLEFFECT8 = getSprite(7);
		SKILLEFFECT9 = getSprite(8);
		SKILLEFFECT10 = getSprite(9);
		SKILLEFFECT11 = getSprite(10);
		hurtAnim = getSprite(59);
		STAND = getSprite(19);
		VS = getSprite2(20);
		BURST = getSprite3(21);
		SCHWARZ = getSprite3(11);
		ENDTACK = getSprite(12);
		skillAnim = getSprite(59);
		battleAnim = getSprite(12);

		initSpriteSets();
	}

	/**
	 * lastRequestedState 1 and 2 select alternative sprite sets. Any other value uses the default set. The
	 * getters below follow the same rule.
	 */
	public static Animation getStand() {
		return GameMain.lastRequestedState == 1 ? VS
				: GameMain.lastRequestedState == 2 ? BURST : STAND;
	}

	public static Animation getFaceRight() {
		return GameMain.lastRequestedState == 1 ? LEFT_DEFEND
				: GameMain.lastRequestedState == 2 ? LEFT_DEAD : LEFT_SPRITE;
	}

	public static Animation getFaceLeft() {
		return GameMain.lastRequestedState == 1 ? RIGHT_DEFEND
				: GameMain.lastRequestedState == 2 ? RIGHT_DEAD : RIGHT_SPRITE;
	}

	public static Animation getSpriteForSkill() {
		return GameMain.lastRequestedState == 1 ? LEFT_AVOID
				: GameMain.lastRequestedState == 2 ? LEFT_CHARGE : LEFT_VICTORY;
	}

	public static Animation getVictory() {
		return GameMain.lastRequestedState == 1 ? RIGHT_AVOID
				: GameMain.lastRequestedState == 2 ? RIGHT_CHARGE : RIGHT_VICTORY;
	}

	public static Animation getDefeat() {
		return GameMain.lastRequestedState == 1 ? RIGHT_HIT
				: GameMain.lastRequestedState == 2 ? RIGHT_SKILL : RIGHT_DEFEAT;
	}

	public static Animation getPressedAnim() {
		return GameMain.lastRequestedState == 1 ? LEFT_HIT
				: GameMain.lastRequestedState == 2 ? LEFT_SKILL : LEFT_DEFEAT;
	}

	public static Animation flyDownFrames() {
		// When the pressed animation is hurtAnim, the first choice depends on
		// GameMain.pendingState instead of lastRequestedState.
		if (Player2.activeSprite == hurtAnim) {
			// Example: if Player2.activeSprite is hurtAnim, pendingState is 0 and
			// lastRequestedState is 1, this returns LEVELUP, not SKILLEFFECT2.
			return GameMain.pendingState == 1 ? SKILLEFFECT2
					: GameMain.lastRequestedState == 2 ? SKILLEFFECT5 : LEVELUP;
		}
		return GameMain.lastRequestedState == 1 ? SKILLEFFECT2
				: GameMain.lastRequestedState == 2 ? SKILLEFFECT5 : LEVELUP;
	}

	/**
	 * Same choice rule as flyDownFrames, applied to the DIE group; flySideFrames repeats it for
	 * SKILLEFFECT1.
	 */
	public static Animation flyUpFrames() {
		if (Player2.activeSprite == hurtAnim) {
			return GameMain.pendingState == 1 ? SKILLEFFECT3
					: GameMain.lastRequestedState == 2 ? SKILLEFFECT6 : DIE;
		}
		return GameMain.lastRequestedState == 1 ? SKILLEFFECT3
				: GameMain.lastRequestedState == 2 ? SKILLEFFECT6 : DIE;
	}

	public static Animation flySideFrames() {
		if (Player2.activeSprite == hurtAnim) {
			return GameMain.pendingState == 1 ? SKILLEFFECT4
					: GameMain.lastRequestedState == 2 ? SKILLEFFECT7 : SKILLEFFECT1;
		}
		return GameMain.lastRequestedState == 1 ? SKILLEFFECT4
				: GameMain.lastRequestedState == 2 ? SKILLEFFECT7 : SKILLEFFECT1;
	}

	/**
	 * Picks the first attack animation from GameScreen.randomInt(1, 2). Cases 1 and 2 play sound
	 * 11 first; any other result falls back to getFaceLeft with no sound.
	 */
	private Animation selectAction() {
		switch (GameScreen.randomInt(1, 2)) {
		case 0:
			return getFaceRight();
		case 1:
			SoundPlayer2.playSound(11);
			return getFaceLeft();
		case 2:
			SoundPlayer2.playSound(11);
			return getSpriteForSkill();
		default:
			return getFaceLeft();
		}
	}

	/**
	 * Chooses the follow-up animation once the one-hit cue ends: sound 3 goes with getVictory and
	 * getPressedAnim, sound 11 with getDefeat.
	 */
	private Animation selectSecondAction() {
		switch (GameScreen.randomInt(1, 3)) {
		case 1:
			SoundPlayer2.playSound(3);
			return getVictory();
		case 2:
			SoundPlayer2.playSound(11);
			return getDefeat();
		case 3:
			SoundPlayer2.playSound(3);
			return getPressedAnim();
		default:
			return getDefeat();
		}
	}

	/**
	 * Builds an Animation on RESFIGHT with value 870, then points it at the record for the same id
	 * inside seqData's data.
	 */
	private Animation getSprite(int spriteId) {
		Animation spr = new Animation(RESFIGHT, spriteId, 870);
		spr.setData(seqData.getData(), seqData.getRecordOffset(spriteId));
		return spr;
	}

	/**
	 * Differs from getSprite only in the value 590; getSprite3 uses 730.
	 */
	private Animation getSprite2(int spriteId) {
		Animation spr = new Animation(RESFIGHT, spriteId, 590);
		spr.setData(seqData.getData(), seqData.getRecordOffset(spriteId));
		return spr;
	}

	private Animation getSprite3(int spriteId) {
		Animation spr = new Animation(RESFIGHT, spriteId, 730);
		spr.setData(seqData.getData(), seqData.getRecordOffset(spriteId));
		return spr;
	}

	/**
	 * The constructor value comes from the caller; initSpriteSets passes FRAME_X_TABLE entries.
	 */
	private Animation getSprite4(int spriteId, int segmentCount) {
		Animation spr = new Animation(RESFIGHT, spriteId, segmentCount);
		spr.setData(seqData.getData(), seqData.getRecordOffset(spriteId));
		return spr;
	}

	/**
	 * Builds 33 pairs from consecutive sequence ids 64 to 129, and both members of pair i use
	 * FRAME_X_TABLE[i]. Example: pair 2 holds ids 68 and 69, both built with 319.
	 */
	private void initSpriteSets() {
		spriteSets = new Vector();
		int cnt = 0;
		for (int i = 0; i < 33; i++) {
			for (int j = 0; j < 2; j++) {
				Animation spr = getSprite4(64 + cnt, this.FRAME_X_TABLE[i]);
				cnt++;
				spriteSets.addElement(spr);
			}
		}
	}

	private void gotoState(int s) {
		this.state = s;
	}

	private static final int STATE_BATTLE = 0;
	private static final int STATE_MENU = 1;
	private static final int STATE_RESULT = 2;

	/**
	 * Called once per frame. In the battle state renderBattle also advances the game logic, so
	 * drawing and updating happen together; the menu state draws no background and reads its own
	 * keys.
	 */
	public void render(Graphics gfx) {
		switch (this.state) {
		case STATE_BATTLE:
			renderBackground(gfx);
			renderBattle(gfx);
			gfx.setColor(0);
			break;
		case STATE_MENU:
			renderMenu(gfx);
			break;
		case STATE_RESULT:
			renderBackground(gfx);
			renderResult(gfx);
			break;
		}
	}

	/**
	 * Draws the reward with the skillId field, which startBattle set to the table index. Once the
	 * stage is animating, key -7, 53 ('5') or -5 applies the reward, sends the host to its state 1
	 * and clears slideReset.
	 */
	private void renderResult(Graphics gfx) {
		MainCanvas.stage.drawReward(gfx, skillId, GameMain.life);
		if (MainCanvas.stage.animating
				&& (GameScreen.lastKey == -7 || GameScreen.lastKey == 53 || GameScreen.lastKey == -5)) {
			MainCanvas.stage.applyReward();
			host.gotoState(1);
			// Only while the stage screen reports sceneReady does the host's host end its current
			// state; clearing the flag makes this happen once.
			if (MainCanvas.stageScreen.sceneReady) {
				host.host.endCurrentState();
				MainCanvas.stageScreen.sceneReady = false;
			}
			MainCanvas.stage.slideReset = false;
		}
	}

	/**
	 * Draws both entries, the selected one in white, then reacts to GameScreen.lastKey. Key -7
	 * goes back to battle without starting a new one; -1/'2' and -2/'8' move the cursor; -5, -6 or
	 * '5' starts a battle with the chosen stat set. Wrapping happens after the switch, so pos -1
	 * becomes 1 and pos 2 becomes 0.
	 */
	private void renderMenu(Graphics gfx) {
		GameScreen.fillScreen(0x000000);
		for (int i = 0; i < items.length; i++) {
			TextBox.drawOutlinedString(items[i], i == pos ? 0xffffff : 0xD2E2FC, 0x282727, 120, 100 + i*25, 33, false);
		}
		switch (GameScreen.lastKey) {
		case -7:
			gotoState(STATE_BATTLE);
			break;
		case -1:
		case '2':
			pos--;
			break;
		case -2:
		case '8':
			pos++;
			break;
		case -5:
		case -6:
		case '5':
			gotoState(STATE_BATTLE);
			if (pos == 0){
				// Here totalHits = 100 / (20 - 10) = 10 with no remainder.
				startBattle(100, 20, 10, 100, 15, 10, 0 + blinkOver);
				}
			if (pos == 1){
				// Here totalHits = 20 / (50 - 10) = 0 plus 1 for the remainder 20, so 1.
				startBattle(100, 50, 10, 20, 15, 10, 0 + blinkOver);
				}
			blinkOver++;
			if (blinkOver > 32) {
				blinkOver = 0;
			}
		break;
		}
		if (pos < 0){
			pos = items.length - 1;
		}
		if (pos > items.length - 1){
			pos = 0;
		}
		MainCanvas.drawBottomRightText ("返回", 0xFFFFFF);
		MainCanvas.drawBottomLeftText ("确认", 0x0FFFFF);
	}

	/**
	 * Counts ticks of the one-hit cue in phase 1; phase 0 resets it when it hands over.
	 */
	public int cueTimer = 0;
	/**
	 * Set in phase 7 once the finisher sprite reaches frame 6. From then renderBattle draws the
	 * ENDTACK overlay and the hit images.
	 */
	public boolean inAnimation = false;
	/**
	 * Cleared at the start of every updateBattle and set in phase 4 on alternate pairs of ticks.
	 * While this and wasHit are both false, spriteObj2 is drawn with last argument -1, otherwise
	 * 0.
	 */
	public boolean isDefending = false;

	/**
	 * In phase 2 the current sprite, or the flash image, is drawn under spriteObj2; in other
	 * phases it is drawn over it. Overlays come last, then updateBattle and tickFlash run, so
	 * their changes show on the next frame.
	 */
	private void renderBattle(Graphics gfx) {
		if (this.currentPhase == 2) {
			if (this.isFlashing) {
				// While flashing, npc sheet 16 replaces the current sprite for this frame;
				// loadResource loads it once and keeps it in RPG_50.
				Resource res = loadResource(0, 16);
				res.getImage(0x51);
				res.draw(getBaseX() + getSkillOffset(), getBaseY() + yOffs, 0x21, 2);
			} else {
				this.currentSprite.draw(getBaseX() + getSkillOffset(),
						getBaseY() + this.yOffs, 20, 0, -1);
			}
		}
		if (this.spriteObj2 != null) {
			this.spriteObj2.draw(getRightX(), getBaseY() + this.yOffs, 20, 2,
					!isDefending && !wasHit ? -1 : 0);
		}

		if (this.currentPhase != 2) {
			// During the finisher the sprite stays on frame 6 until all five hit images have
			// shown.
			if (inAnimation && hitCounter < 5) {
				currentSprite.frameIndex = 6;
			}
			// The stand animation is drawn 95 pixels further left once the finisher is under way.
			if (inAnimation && this.currentSprite == getStand()) {
				this.currentSprite.draw(getBaseX() + getSkillOffset() - 95,
						getBaseY() + this.yOffs, 20, 0, -1);
			} else {
				this.currentSprite.draw(getBaseX() + getSkillOffset(),
						getBaseY() + this.yOffs, 20, 0, -1);
			}
		}
		if (this.effect != null) {
			this.effect.draw(getRightX(), getBaseY() + yOffs, 20, 2, -1);
		}

		// Each frame shows the next image from 0x53 to 0x57 and counts it; after the fifth one the
		// current sprite goes back to the stand animation.
		if (inAnimation && !ENDTACK.isFinished()) {
			if (hitCounter < 5) {
				UiImages.newPicImages.getImage(0x53 + hitCounter);
				gfx.drawImage(UiImages.newPicImages.image, 85,
						getBaseY() + this.yOffs, 1 | 0x20);
				hitCounter++;
				if (hitCounter > 4) {
					this.currentSprite = getStand();
				}
			}
			ENDTACK.draw(85, getBaseY() + 5 + this.yOffs, 20, 0, -1);
		}

		updateBattle();

		tickFlash();

		Resource res = GameMain.getMiscPics();
		res.getImage(0x1D);
		res.drawFrame(237, 317, 40);
		// Key -7 ends a running battle early; endBattle still computes and applies the loss.
		if (GameScreen.lastKey == -7 && running){
			endBattle();
		}
	}

	/**
	 * Added to every x position of the current sprite; it returns 0, so it shifts nothing.
	 */
	public int getSkillOffset() {
		return 0;
	}

	/**
	 * Counts finisher hit images from 0 to 5; phase 7 resets it.
	 */
	private int hitCounter = 0;

	/**
	 * tickFlash runs later in the same frame, so hitFrames reaches 1 at once. It then reaches 2
	 * and 3 on the next two frames, clearing the flag at 3, so the flash is drawn on two frames.
	 */
	private void startFlash() {
		hitFrames = 0;
		isFlashing = true;
	}

	public boolean isFlashing = false;
	private int hitFrames = 0;
	/**
	 * Phase of the updateBattle state machine, 0 to 8.
	 */
	private int currentPhase = 0;

	/**
	 * Marks the opponent as hit; tickFlash clears wasHit on the same schedule as the flash.
	 */
	private void startShake() {
		wasHit = true;
		flashFrames = 0;
	}

	private void tickFlash() {
		if (isFlashing) {
			hitFrames++;
			if (hitFrames > 2) {
				isFlashing = false;
			}
		}

		if (wasHit) {
			flashFrames++;
			if (flashFrames > 2) {
				wasHit = false;
			}
		}
	}

	/**
	 * Read only by getBaseY, which gives 60 + 200 - 30 = 230 with these values.
	 */
	public int screenWidth = 200;
	public int baseY = 60; // 基础Y坐标

	public int getBaseY() {
		return this.baseY + screenWidth - 30;
	}

	public int getBaseX() {
		return 172;
	}

	public int getRightX() {
		return 68;
	}

	private int flashFrames = 0;

	public boolean wasHit = false;
	public boolean isOneHit = false;
	/**
	 * Private and never assigned again, so every sprite y gets 0 added.
	 */
	private int yOffs = 0;

	/**
	 * Always clears to black and draws two frames moved by xOffs, which phases 1 and 8 toggle
	 * between 0 and 2 to shake the scene. Outside the result state it reads _some_val, so
	 * startBattle must run before a battle-state render.
	 */
	public void renderBackground(Graphics gfx) {
		int y = 0;
		gfx.setColor(0x000000);
		gfx.fillRect(0, 0, 240, 320);

		UiImages.newPicImages.getImage(45);
		UiImages.newPicImages.drawFrame(xOffs, 37 + y + xOffs, 20);

		UiImages.newPicImages.getImage(42);
		UiImages.newPicImages.drawFrame(120 + xOffs, 26 + y + xOffs, 24);
		UiImages.newPicImages.draw(120 + xOffs, 26 + y + xOffs, 20, 2);

		if (state == STATE_RESULT) {
			return;
		}

		// getBackground loads the resource on first use; both draws read battleBackground.image
		// after getImage(5) on the same resource, the second anchored at its right edge.
		getBackground().getImage(5);
		gfx.drawImage(battleBackground.image, 5, baseY + 19 - 34, 20);
		gfx.drawImage(battleBackground.image, 235, baseY + 19 - 34, 24);

		// Align 24 has bit 8 set, so the right number is moved left by its own width and ends at x
		// 215; align 20 lets the left one start at x 25.
		drawNumber(UiImages.newPicImages.getImage(0x36), 25, baseY + 19 - 35,
				Stepper.getStep(_some_val[0]), 20, 10);
		drawNumber(UiImages.newPicImages.getImage(0x36), 215, baseY + 19 - 35,
				Stepper.getStep(_some_val[1]), 24, 10);

		int rightX = 180;

		UiImages.newPicImages.getImage(0x2C);
		ImageFilter.drawRegion(UiImages.newPicImages.image, 1, 66, 0, 13, 27, 13, 20);
		ImageFilter.drawRegion(UiImages.newPicImages.image, rightX, 66, 0, 13, 27, 13, 20);
		ImageFilter.drawRegion(UiImages.newPicImages.image, 1, 80, 0, 26, 27, 13, 20);
		ImageFilter.drawRegion(UiImages.newPicImages.image, rightX, 80, 0, 26, 27, 13, 20);

		ArchiveScreen stage = MainCanvas.stage;
		stage.drawNumber(gfx, Stepper.getRemaining(_some_val[0]), 54, 70, 4);
		stage.drawNumber(gfx, GameMain.getAttack(), rightX - 6, 70, 4);
		stage.drawNumber(gfx, Stepper.getTotal(_some_val[0]), 54, 84, 4);
		stage.drawNumber(gfx, GameMain.getDefense(), rightX - 6, 84, 4);
	}

	private static Resource battleBackground;

	/**
	 * Loads battlebg on first call and keeps it in a static field shared by all instances.
	 */
	public static Resource getBackground() {
		if (battleBackground == null) {
			battleBackground = Resource.load("battlebg", -1);
		}

		return battleBackground;
	}

	/**
	 * Returns 4 when left's remaining is at most right's total, or when the estimated damage
	 * reaches left's step; otherwise 2 or 3 in the contested case, else 1. n is the ceiling of
	 * right's step over that margin. Example: remaining 20 against total 5 gives margin 15, and
	 * step 40 gives n = 2 + 1 = 3.
	 */
	public int computeHitResult(Stepper left, Stepper right) {
		if (Stepper.getRemaining(left) - Stepper.getTotal(right) <= 0) {
			return 4;
		} else {
			int n = Stepper.getStep(right) / (Stepper.getRemaining(left) - Stepper.getTotal(right));
			if (Stepper.getStep(right) % (Stepper.getRemaining(left) - Stepper.getTotal(right)) > 0) {
				n++;
			}
			int damage = (n - 1) * (Stepper.getRemaining(right) - Stepper.getTotal(left));

			// A non-negative table value adds flat damage; a value -k adds left's step divided by
			// k, so -4 with step 100 adds 25.
			int skillVal = BattleData.effects[findSkillIndex(Stepper.getDelay(right))];
			if (skillVal >= 0) {
				damage += skillVal;
			} else {
				damage += Stepper.getStep(left) / -skillVal;
			}

			if (damage < 0) {
				damage = 0;
			}

			if (damage >= Stepper.getStep(left)) {
				return 4;
			} else if (Stepper.getRemaining(right) > Stepper.getTotal(left)
					&& Stepper.getRemaining(left) < Stepper.getTotal(right)
							+ Stepper.getStep(right)) {
				// Ratio in tenths: step 100 with damage 40 gives 1000 / 40 = 25, which meets the
				// bound and returns 2.
				if (Stepper.getStep(left) * 10 / damage >= 25) {
					return 2;
				}
				return 3;
			}

			return 1;
		}
	}

	// The second half of the list repeats the first half with negated values
	private void buildDamageList() {
		if (isOneHit) {
			return;
		}
		damageList = null;
		damageList = new Vector();
		int range = Stepper.getRemaining(_some_val[1]) / 4;
		for (int n = 0; n < totalHits / 2; n++) {
			damageList.addElement(GameScreen.randomInt(-range, range) + "");
		}
		int idx = 0;
		int lastItem = 0;
		for (int n = totalHits / 2; n < totalHits; n++) {
			lastItem = -Integer.parseInt((String) damageList.elementAt(idx));
			damageList.addElement(lastItem + "");
			idx++;
		}
	}

	/**
	 * Index 0 takes the damage of phase 1 and index 1 the counter damage of phase 2; startBattle
	 * sets both.
	 */
	private Stepper[] _some_val = new Stepper[2];
	/**
	 * Shake offset for renderBackground, toggled between 0 and 2 each tick and set back to 0 when
	 * the shake ends.
	 */
	private int xOffs = 0;

	/**
	 * Linear search of BattleData.ids; an id that is not found returns 0, the first table entry.
	 */
	public int findSkillIndex(int _skill_id) {
		for (int i = 0; i < BattleData.ids.length; i++) {
			if (BattleData.ids[i] == _skill_id) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Drawn at getBaseX; startBattle sets it to the stand animation and it must be non-null, since
	 * updateBattle calls nextFrame on it.
	 */
	private Animation currentSprite;

	/**
	 * Resets the phase counters, derives the second combatant's hp from hpA and the skill's effect
	 * value, builds both Steppers, and sets totalHits to the ceiling of hpB over attack_A -
	 * defend_B. It then pre-simulates a one-hit result, builds the offsets and enters the battle
	 * state. attack_A equal to defend_B throws ArithmeticException.
	 */
	public void startBattle(int hpA, int attack_A, int defend_A, int hpB,
			int attack_B, int defend_B, int skillId) {
		this.inAnimation = false;
		this.currentPhase = 0;
		this.phaseTicks = 0;
		this.hitCount = 0;
		this.strengthSpr = BattleData.effects[findSkillIndex(skillId)];
		int hpB2 = 0;
		// Example: effect 30 with hpA 100 gives 70; effect -4 gives 100 - 25 = 75.
		if (strengthSpr >= 0) {
			hpB2 = hpA - strengthSpr;
		} else {
			hpB2 = hpA - hpA / -strengthSpr;
		}

		this.offestSpIndex = getSkillAdjust(skillId);
		// From here the field holds the table index, which getSkillEffect and renderResult use;
		// the raw id stays only in the first Stepper.
		this.skillId = findSkillIndex(skillId);

		_some_val[0] = new Stepper(this, hpB, attack_B, defend_B, skillId);
		_some_val[1] = new Stepper(this, hpB2, attack_A, defend_A, -1);

		this.totalHits = hpB / (attack_A - defend_B) +
				(hpB % (attack_A - defend_B) > 0 ? 1 : 0);

		this.spriteObj2 = (Animation) spriteSets.elementAt(this.offestSpIndex * 2 + 1);

		this.currentSprite = getStand();
		this.running = true;
		// Only result code 1 counts as one-hit; such a battle skips the offset list and plays the
		// cue in phase 1.
		this.isOneHit = simulateHit(hpB2, attack_A, defend_A, hpB,
				attack_B, defend_B, skillId) == 1;
		this.baseSpeed = BattleData._speedForAttack[findSkillIndex(skillId)];
		this.baseRange = BattleData._RangeForAttack[findSkillIndex(skillId)];
		this.baseRate = BattleData.effects[findSkillIndex(skillId)];

		buildDamageList();

		gotoState(STATE_BATTLE);
		effect = null;
		SoundPlayer2.playMusic(13);
	}

	int skillId;
	private int strengthSpr = 0;
	private int baseSpeed;
	private int baseRange;
	private int baseRate;

	/**
	 * Subtracts 200, 150 or 100 by band to get a spriteSets pair index: 215 gives 15, 160 gives
	 * 10, 105 gives 5. Ids below 100 give a negative result.
	 */
	public int getSkillAdjust(int skillId) {
		if (skillId >= 200) {
			return skillId - 200;
		} else if (skillId >= 150) {
			return skillId - 150;
		} else {
			return skillId - 100;
		}
	}

	private Vector damageList;

	/**
	 * Only phase 3 calls this, and only while hitCount is 0, so at most two exchanges run before
	 * the finisher.
	 */
	public void nextHit() {
		hitCount++;
		currentPhase = 0;
		phaseTicks = 0;
	}

	/**
	 * Phase 0 waits, then picks an attack. Phase 1 plays it or the one-hit cue and damages
	 * _some_val[0]; phase 2 plays the counter and damages _some_val[1]. Phase 3 repeats or starts
	 * the finisher (6 to 8); phases 4 and 5 play the effect and end the battle. Both sprites
	 * advance one frame at the end unless the cue or phase 4 returns first.
	 */
	public void updateBattle() {
		this.isDefending = false;

		if (!running) {
			return;
		}

		switch (this.currentPhase) {
		case 0:
			this.phaseTicks++;
			// The switch comes on the third call, when phaseTicks reaches 3.
			if (phaseTicks > 2) {
				this.currentSprite = isOneHit ? getStand() : selectAction();
				this.currentSprite.frameIndex = 0;
				this.phaseTicks = 0;
				this.currentPhase++;
				cueTimer = 0;
			}
			break;
		case 1:
			// For 15 ticks this draws growing white bars, then images, straight to GameScreen.gfx,
			// returning before the sprites advance. On the 15th tick it picks the follow-up
			// animation.
			if (isOneHit && cueTimer < 15) {
				switch (cueTimer) {
				case 0:
					GameScreen.gfx.setColor(0xFFFFFF);
					GameScreen.gfx.fillRect(194, 118, 46, 3);
					break;
				case 1:
					GameScreen.gfx.setColor(0xFFFFFF);
					GameScreen.gfx.fillRect(118, 118, 122, 3);
					break;
				case 2:
					GameScreen.gfx.setColor(0xFFFFFF);
					GameScreen.gfx.fillRect(118, 114, 122, 11);
					break;
				case 3:
					UiImages.newPicImages.getImage(0x7B);
					UiImages.newPicImages.drawFrame(161, 122, 3);
					break;
				case 4:
					UiImages.newPicImages.getImage(0x7A);
					UiImages.newPicImages.drawFrame(161, 122, 3);
					UiImages.newPicImages.getImage(0x7B);
					UiImages.newPicImages.drawFrame(161, 122, 3);
					break;
				default:
					UiImages.newPicImages.getImage(0x7C);
					UiImages.newPicImages.drawFrame(161, 122, 3);
					UiImages.newPicImages.getImage(0x7A);
					UiImages.newPicImages.drawFrame(161, 122, 3);
					break;
				}

				cueTimer++;
				if (cueTimer > 14) {
					this.currentSprite = selectSecondAction();
					this.currentSprite.frameIndex = 0;
				}

				return;
			}

			// While an attack plays, its middle frame marks the opponent hit and one-hit battles
			// shake from that frame on. When it finishes, damage is applied and the stand
			// animation returns.
			if (!this.currentSprite.equals(getStand())) {
				if (this.currentSprite.frameIndex == this.currentSprite
						.getFrameCount() / 2) {
					startShake();
				}

				if (isOneHit && this.currentSprite.frameIndex >= this.currentSprite
						.getFrameCount() / 2) {
					if (xOffs == 0) {
						xOffs = 2;
					} else {
						xOffs = 0;
					}
				}

				if (this.currentSprite.isFinished()) {
					currentSprite = getStand();
					currentSprite.frameIndex = 0;

					// Damage is the second Stepper's remaining minus the first's total, plus this
					// hit's offset unless one-hit: for example 20 - 10 + 3 = 13.
					Stepper.decreaseRemaining(_some_val[0], Stepper.getRemaining(_some_val[1]) -
							Stepper.getTotal(_some_val[0]) +
							(isOneHit ? 0 : Integer.parseInt((String) damageList.elementAt(hitCount))));

					if (Stepper.getStep(_some_val[0]) < 0) {
						Stepper.setRemaining(_some_val[0], 0);
					}

					if (isOneHit) {
						xOffs = 0;

						Stepper.setRemaining(_some_val[0], 0);
						finishAttack();
					}
					// After the last planned hit finishAttack sends the machine to phase 4.
					if (hitCount == totalHits - 1) {
						finishAttack();
					}
				}
				break;
			}
			// Reached once the stand animation is back; three ticks later phase 2 starts the
			// counter with the even spriteSets entry.
			phaseTicks++;
			if (this.phaseTicks > 2) {
				this.currentPhase++;
				this.phaseTicks = 0;
				this.spriteObj2 = (Animation) spriteSets.elementAt(this.offestSpIndex * 2);
				this.spriteObj2.frameIndex = 0;
			}
			break;
		case 2:
			// Any entry other than the odd one means the counter is still playing. The flash
			// starts at two thirds of its frames, so frame 8 of 12.
			if (!this.spriteObj2
					.equals((Animation) spriteSets.elementAt(this.offestSpIndex * 2 + 1))) {
				if (this.spriteObj2.frameIndex == this.spriteObj2
						.getFrameCount()
						* 2
						/ 3) {
					startFlash();
				}
				if (this.spriteObj2.isFinished()) {
					// Counter damage is the first Stepper's remaining minus the second's total,
					// floored at 0. Restoring the odd entry afterwards lets the next call take the
					// three-tick wait.
					int d = Stepper.getRemaining(_some_val[0])
							- Stepper.getTotal(_some_val[1]);
					if (d < 0) {
						d = 0;
					}
					Stepper.decreaseRemaining(_some_val[1], d);
					this.spriteObj2 = (Animation) spriteSets.elementAt(this.offestSpIndex * 2 + 1);
					this.spriteObj2.frameIndex = 0;
				}
				break;
			}
			this.phaseTicks++;
			if (this.phaseTicks > 2) {
				this.currentPhase++;
				this.phaseTicks = 0;
			}
			break;
		case 3:
			if (hitCount >= 1) {
				this.currentPhase = 6;
				this.phaseTicks = 0;
			} else {
				nextHit();
			}
			break;
		case 4:
			// phaseTicks / 2 is even on ticks 0–1, 4–5, 8–9 and so on, giving the blink.
			if ((this.phaseTicks / 2 % 2) == 0){
				isDefending = true;
			}
			// The effect starts at tick 5 and the opponent is removed at tick 7. The early return
			// below keeps both sprites on their current frame for this whole phase.
			if (this.phaseTicks == 5) {
				this.effect = getSkillEffect(this.skillId);
				this.effect.frameIndex = 0;
			}
			if (this.phaseTicks == 7) {
				this.spriteObj2 = null;
			}
			if (this.effect != null) {
				this.effect.nextFrame();
				if (this.effect.isFinished()) {
					this.effect = null;
					this.phaseTicks = 0;
					this.currentPhase++;
				}
			}
			this.phaseTicks++;
			return;
		case 5:
			// phaseTicks is 0 on entry, so endBattle runs on the eighth call, when it has reached
			// 7.
			if (this.phaseTicks > 6) {
				endBattle();
			}
			this.phaseTicks++;
			break;
		case 6: {
			// Finisher setup: the face-left animation and ENDTACK both restart, then phase 7 waits
			// for frame 6.
			currentSprite = getFaceLeft();
			currentSprite.frameIndex = 0;
			ENDTACK.frameIndex = 0;
			currentPhase = 7;
		}
			break;
		case 7: {
			if (this.currentSprite.frameIndex == 6) {
				inAnimation = true;
				hitCounter = 0;
				currentPhase++;
			}
		}
			break;
		case 8: {
			// Shakes on every tick until ENDTACK finishes; ENDTACK is advanced here as well as
			// drawn in renderBattle.
			if (xOffs == 0) {
				xOffs = 2;
			} else {
				xOffs = 0;
			}
			if (ENDTACK.isFinished()) {
				xOffs = 0;

				// The first Stepper is read right after being set to 0, so the base term is
				// (totalHits - 1) * -defence. For example, 10 hits with defence 10 give -90 before
				// the skill term.
				Stepper.setRemaining(_some_val[0], 0);
				ArchiveScreen.lostCount = isOneHit ? 0 : (totalHits - 1)
						* (Stepper.getRemaining(_some_val[0]) - GameMain.getDefense());
				if (strengthSpr >= 0) {
					ArchiveScreen.lostCount += strengthSpr;
				} else {
					ArchiveScreen.lostCount += GameMain.life
							/ -strengthSpr;
				}
				// The second Stepper shows the life left after this loss; GameMain.life itself is
				// reduced later by endBattle.
				Stepper.setRemaining(_some_val[1], GameMain.life - ArchiveScreen.lostCount);

				finishAttack();
			} else {
				ENDTACK.nextFrame();
			}
		}
			break;
		}

		if (this.spriteObj2 != null) {
			this.spriteObj2.nextFrame();
		}
		this.currentSprite.nextFrame();
	}

	/**
	 * Goes to the effect phase and restores the odd spriteSets entry at frame 0.
	 */
	public void finishAttack() {
		this.phaseTicks = 0;
		this.currentPhase = 4;
		this.spriteObj2 = (Animation) spriteSets.elementAt(this.offestSpIndex * 2 + 1);
		this.spriteObj2.frameIndex = 0;
	}

	/**
	 * Expects the table index stored in the skillId field, not the raw id; codes 1–4 choose
	 * SKILLEFFECT8–11 and other codes fall back to SKILLEFFECT8.
	 */
	public Animation getSkillEffect(int skillId) {
		switch (BattleData.deathEffects[skillId]) {
		case 1:
			return SKILLEFFECT8;
		case 2:
			return SKILLEFFECT9;
		case 3:
			return SKILLEFFECT10;
		case 4:
			return SKILLEFFECT11;
		default:
			return SKILLEFFECT8;
		}
	}

	/**
	 * Stops updates, clears the stage screen's moveFlag and charges lostCount to GameMain.life.
	 * lostCount is (totalHits - 1) times the first Stepper's remaining minus defence unless
	 * one-hit, plus the skill term. Example: an effect of -5 with life 200 adds 40.
	 */
	public void endBattle() {
		this.running = false;
		MainCanvas.stageScreen.moveFlag = false;
		ArchiveScreen.lostCount = isOneHit ? 0 : (totalHits - 1)
				* (Stepper.getRemaining(_some_val[0]) - GameMain.getDefense());
		if (strengthSpr >= 0) {
			ArchiveScreen.lostCount += strengthSpr;
		} else {
			ArchiveScreen.lostCount += GameMain.life / -strengthSpr;
		}
		GameMain.life -= ArchiveScreen.lostCount;

		gotoState(STATE_RESULT);
	}

	/**
	 * Throwaway Steppers: left matches startBattle's second Stepper and right its first, carrying
	 * the skill id.
	 */
	public int simulateHit(int levelA, int attackA, int defA, int levelB,
			int attackB, int defB, int itemId) {
		Stepper left = new Stepper(this, levelA, attackA, defA, -1);
		Stepper right = new Stepper(this, levelB, attackB, defB, itemId);

		return computeHitResult(left, right);
	}

	/**
	 * Tick counter within a phase; each phase resets it on exit.
	 */
	private int phaseTicks = 0;
	/**
	 * Index of the current exchange and the damageList position read in phase 1.
	 */
	private int hitCount = 0;
	/**
	 * Planned hit count; it sets the size of damageList and, with hitCount, decides when phase 1
	 * calls finishAttack.
	 */
	private int totalHits = 0;
	/**
	 * False before startBattle and after endBattle; updateBattle does nothing then, and key -7
	 * only ends a running battle.
	 */
	private boolean running = false;

	/**
	 * The digit slice is the image width / w; digit d is copied from x d * slice. Bit 8 of align
	 * moves x left by digits times slice: width 100, w 10, num 42 at x 215 starts at 195. A
	 * negative num fails when parsing '-'.
	 */
	public static void drawNumber(Image img, int x, int y, int num, int align,
			int w) {
		String str = new StringBuffer().append("").append(num).toString();
		String s = "";
		int _w = img.getWidth() / w;

		Graphics g = GameScreen.gfx;
		if ((align & 8) == 8) {
			x -= new StringBuffer().append("").append(num).toString().length() * _w;
		}

		for (int i = 0; i < str.length(); i++) {
			s = str.substring(i, i + 1);

			ImageFilter.drawRegion(img, x + i * _w, y,
					Integer.parseInt(s) * _w, 0, _w, img.getHeight(), 20);
		}
	}

	public static Resource[] RPG_50;

	/**
	 * Loads npc plus the padded sheet number into the 35-slot static cache on first use and
	 * returns it; sheet must be 0–34.
	 */
	public Resource loadResource(int marker, int sheet) {
		if (RPG_50 == null) {
			RPG_50 = new Resource[35];
		}
		if (RPG_50[sheet] == null) {
			RPG_50[sheet] = Resource.load(
					new StringBuffer().append("npc").append(formatNpcId(sheet)).toString(), -1);
		}
		return RPG_50[sheet];
	}

	/**
	 * Resets each loaded slot but keeps the references, so loadResource hands back the same
	 * objects afterwards.
	 */
	public static void disposeNpcSprites() {
		if (RPG_50 == null) {
			return;
		}
		for (int i = 0; i < 35; i++) {
			if (RPG_50[i] != null) {
				RPG_50[i].reset();
			}
		}
	}

	/**
	 * Pads single digits with a zero: 7 gives 07, 16 stays 16.
	 */
	public static String formatNpcId(int sheet) {
		return sheet < 10 ? new StringBuffer().append("0").append(sheet).toString()
				: new StringBuffer().append("").append(sheet).toString();
	}
}
