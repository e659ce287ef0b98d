package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MenuScreen {

	public MainCanvas game;
	public final byte sideLeft;
	public final byte sideRight;
	public int category = 0;
	public final int colCount;
	public int pageCount;
	public int margin;
	public int drawDepth;
	public int listTop;
	public static int maxFloor = 24;
	public int index;
	public int index2;
	public int pageIndex;
	public Image background;
	public int blinkOffset;
	public int focusState;
	int itemIds2[];
	String itemNames[];
	public int listX,listY;
	public int cursorRow;
	public int scrollOffset;
	private int animPhase;
	int slotIds2[];
	public String lossTexts[];
	public String expTexts[];
	public String goldTexts[];
	public int[] lossValues;
	public int[] recordIndexes;
	public int availableCount;
	// horizontal scroll animation state
	public  int scrollPixels;
	public int overlayOffset;
	public  int animStep;
	public int selectedSide;
	public  int direction;
	public  boolean scrollSettled;
	public  int animSteps;
	public int[] columnOffsets;
	public int visibleRows;
	Animation currentSprite;
	public int firstVisible;
	private TextBox labels2;
	private TextBox bodyBuffer;
	public int frameCounter2;
	public int __scrollState;

	public void initMenu() {
		scrollOffset=0;
		cursorRow=0;
		loadScreenStrings(85);
		labels2.setDefaultColor(0xffffff);
		itemIds2=new int[labels2.getLineCount()];
		itemNames=new String[labels2.getLineCount()];
		
		// each line is "name|id"
		for( int  i=0; i<labels2.getLineCount(); i++ ) {
				// Every line needs a "|" followed by an integer; otherwise substring or parseInt
				// throws.
				itemNames[i]=labels2.getLine(i).substring(0,labels2.getLine(i).indexOf("|"));
				itemIds2[i]= Integer.parseInt( labels2.getLine(i).substring(labels2.getLine(i).indexOf("|")+1) );
		}
		
		bodyBuffer.setDefaultColor( 0xfbefc5 );
		// At least one line is required, since entry 0 is shown at once.
		bodyBuffer.setText(itemNames[0]);
		bodyBuffer.layoutLines(listX,listY);
		
		bodyBuffer.setMaxLines(2);
	}
	public void paintPanel(Graphics gfx,int listX,int listY){
		int num=4;
		int listH=128;
		int listW=120;
		gfx.setClip(0, 0, 232, 320);
		gfx.drawImage(GameMain.getHeadBank().getImage(0), 134,63,Graphics.LEFT|Graphics.TOP);
		gfx.setClip(0, 0, 240,320);
		ImageFilter.applyFilter(18,88, 115, 114, 0, 50);
		UiImages.uiImages.getImage(25);
		gfx.drawImage(UiImages.uiImages.image,listX+listW/2,listY-2,Graphics.HCENTER|Graphics.BOTTOM);
		GameScreen.drawSpriteMirrorV( UiImages.uiImages.image, listX+listW/2, listY+listH+4,Graphics.HCENTER|Graphics.TOP );
		int unitH =16;
		int space=28;
		int beginY=88;
		for( int  i=0;   i<num;   i++ ) {
			if( i==cursorRow ) {
				gfx.setColor(0xfefbd4);
				TextBox.drawStringMaybeOutlined((1+i+scrollOffset<10?" ":"")+(1+i+scrollOffset)+"：记忆之石"+(i+scrollOffset+1), space, beginY+10+i*(unitH+10), Graphics.LEFT|Graphics.TOP, true);
				drawImagePair(gfx,UiImages.newPicImages.getImage(69),UiImages.newPicImages.getImage(71),20,beginY+1+i*(unitH+10),TextBox.stringWidth("1："+"记忆之石:"+10000, true),32);
			}
			else {
				gfx.setColor(0x6d859d);
				TextBox.drawStringMaybeOutlined((1+i+scrollOffset<10?" ":"")+(1+i+scrollOffset)+"：记忆之石"+(i+scrollOffset+1), space, beginY+10+i*(unitH+10), Graphics.LEFT|Graphics.TOP, true);
			}	
		}
		int descH=65;
		int descY=320-margin-17-2-descH;
		
		
		gfx.setClip(5, 0,230,320);
		// the description box grows as animPhase counts up
		drawFrameRect( gfx, 0, descY+(10+descH)-(10+descH)/(3-animPhase), 240, (10+descH)/(3-animPhase), 3);
		gfx.clipRect(0, descY+10+(10+descH)-(10+descH)/(3-animPhase),240, descH-10-((10+descH)-((10+descH)/(3-animPhase))));
		UiImages.uiImages.getImage(70);
		UiImages.uiImages.drawFrameAt( 120, descY+10, Graphics.TOP|Graphics.LEFT, 0 );
		UiImages.uiImages.drawFrameAt( 120, descY+10, Graphics.TOP|Graphics.RIGHT, 2 );
		gfx.setClip(0, 0, 240,320);
		// The description text only appears once the box is fully grown.
		if(animPhase>1) {
			GameScreen.gfx.setColor(0xfbefc5);
			if(MainCanvas.collected[ itemIds2[ scrollOffset+cursorRow ] ])
				bodyBuffer.drawTextPagedDefault( listX+10, descY+5+10, Graphics.LEFT|Graphics.TOP, true, false, false, 1);
			else GameScreen.gfx.drawString("未获得。",listX+10, descY+5+10, Graphics.LEFT|Graphics.TOP);
			
			UiImages.uiImages.getImage(12);
			int nx=listX+240-listX*2-7;
			int ny=descY+descH-5;
			
			
			GameScreen.drawSprite(UiImages.uiImages.image, nx, ny-blinkOffset, Graphics.RIGHT|Graphics.BOTTOM,  Sprite.TRANS_ROT270);
			drawSlotCell(gfx, 5,nx-UiImages.uiImages.getImage(12).getHeight()/2-computeSpacing(5,1)/2,ny-UiImages.uiImages.getImage(12).getHeight()+lineSpacing(1)-blinkOffset,1);
			
		}
		// blink runs after drawing, so the first frame after a reset draws with phase 0.
		blink();
		drawFrameRect( gfx, 0, 0, 240, 320, 3);
	
	}
	public void blink() {
		if( animPhase<2 ) animPhase++;
		frameCounter2++;
		// blinkOffset toggles between 0 and 2 every 3 calls, a 6-frame cycle.
		if( frameCounter2==3 ) {
			frameCounter2=0;
			if( blinkOffset==0 ) blinkOffset=2;
			else blinkOffset=0;
		}
	}
	public void handleKey() {
		if( DialogManager.isBusy() ) return;
		switch( GameScreen.lastKey ) {
		case -7: game.board.changeState(1); break;
		case -6:
		case -5:
		case '5':
			// Only focusState 1 reacts to the select, up and down keys.
			switch( focusState ) {
			case 1:
				bodyBuffer.turnPage(true, 1);
				break;
			}
			break;
		case -4:
		case '6':
			focusState = GameScreen.nextIndex( focusState, 3, true );
			break;
		case -3:
		case '4':
			focusState = GameScreen.prevIndex( focusState, 3, true );
			break;
		case -2:
		case '8':
			switch( focusState ) {
			case 1:
				// Moving the cursor restarts the description's grow animation.
				animPhase=0;
				// The list shows 4 rows; scrollOffset only advances when the cursor is on the last
				// visible row and more entries remain below.
				if( cursorRow==3 )
					if( scrollOffset+cursorRow < labels2.getLineCount()-1 )
						scrollOffset++;
				cursorRow=GameScreen.nextIndex(cursorRow,4,false);
				bodyBuffer.setText(itemNames[cursorRow+scrollOffset]);
				bodyBuffer.layoutLines(listX,listY);
				break;
			}
			break;
		case -1:
		case '2':
			switch( focusState ) {
			case 1:
				animPhase=0;
				if( cursorRow==0 )
					if( scrollOffset > 0 )
						scrollOffset--;
				
				cursorRow=GameScreen.prevIndex(cursorRow,4,false);
				bodyBuffer.setText(itemNames[cursorRow+scrollOffset]);
				bodyBuffer.layoutLines(listX,listY);
				System.out.println("");
				break;
			}
			break;
		}
	}
	public void loadEntries() {
		initLines();
		animStep=0;
		firstVisible=0;
		background=setBackgroundId(1);
		// battle must exist before the loop, which calls findSpriteIndex and getSkillAdjust on it.
		if(game.board.hero == null )	game.board.hero = new Player2();
		if(game.board.battle == null ) {
			game.board.battle = new BattleScreen(game.board);
		}
		// ids 135..149 are not listed
		int num=0;
		// This count must use the same id filter as the fill loop below, 135..149 inclusive in
		// both, or the arrays come out too small.
		for( int i=0; i<game.board.mapEntities.length; i++ )
			if(game.board.mapEntities[i]!=null)
				if(game.board.mapEntities[i].id>=100) 
					if(game.board.mapEntities[i].id<135||game.board.mapEntities[i].id>149) num++;
		Log.log( num+"="+"ooooo");
		
		slotIds2=new int[num];
		lossTexts=new String[num];
		expTexts=new String[num];
		goldTexts=new String[num];
		lossValues=new int[num];
		columnOffsets=new int[num];
		recordIndexes=new int[num];
		availableCount=0;
		
		
		
		String head="";
		
		for( int i=0; i<game.board.mapEntities.length; i++ ) {
			if(game.board.mapEntities[i]!=null)
			if( game.board.mapEntities[i].id>=100 ) {
				int record=game.board.battle.findSpriteIndex(game.board.mapEntities[i].id);
				// Duplicate skill ids are skipped, so availableCount can end below num and the
				// trailing array slots stay null; the draw loops skip nulls for this reason.
				if( !(game.board.mapEntities[i].id>=135&&game.board.mapEntities[i].id<150)
						&& isNotSelected(game.board.battle.getSkillAdjust(game.board.mapEntities[i].id),availableCount) )
				{
					slotIds2[availableCount] = game.board.battle.getSkillAdjust(game.board.mapEntities[i].id);
					recordIndexes[availableCount]=record;
					lossValues[availableCount]=calcLossValue(record);
					// -2 is stored as 0 so it prints as a plain loss of 0; only -1 keeps its "???"
					// text.
					if( lossValues[availableCount]==-2 ) lossValues[availableCount]=0;
					if( lossValues[availableCount]==-1 ) lossTexts[availableCount] = "损失：？？？";
					if( lossValues[availableCount]>=0 )  lossTexts[availableCount] = "损失："+lossValues[availableCount];
					expTexts[availableCount] = "经验："+BattleData.expLabels[record];
					goldTexts[availableCount] = "金钱："+BattleData.goldLabels[record];
					availableCount++;
				}
			}
		}

	}
	// -1: the hero cannot damage it, -2: no loss at all
	public int calcLossValue(int index ) {
		int damage = 0;
		int neverInc = 0;
		// Damage is attack minus threshold, floored at 0, so a threshold at or above attack always
		// yields -1.
		damage=(GameMain.attack-BattleData.thresholds[index]>=0 ? GameMain.attack-BattleData.thresholds[index] : neverInc);
		if( damage <= 0 ) return -1;
		// Number of hero hits is amounts/damage rounded up, e.g. amounts 100 and damage 30 give
		// 100/30+1 = 4.
		int attacks=(BattleData.amounts[index]%damage==0 ? 
				BattleData.amounts[index]/damage : BattleData.amounts[index]/damage+1 );
		// When totals does not exceed defense, the opponent's hits cost nothing and only the
		// effect term counts; an effect of 0 then yields -2.
		if(BattleData.totals[index]-GameMain.defense<=0) {
			if(BattleData.effects[index]==0) return -2;
			if(BattleData.effects[index]>0) return BattleData.effects[index];
			// A negative effect costs a share of current life, e.g. life 900 and effect -3 give
			// 300. The effect is nonzero here, so no division by zero.
			return GameMain.life/(-BattleData.effects[index]);
		}
		// The opponent lands one hit fewer than the hero needs, e.g. 4 attacks, totals 50, defense
		// 20 give 3*30 = 90 plus the effect.
		if(BattleData.effects[index]>=0) return (attacks-1)*(BattleData.totals[index]-GameMain.defense)+BattleData.effects[index];
		return (attacks-1)*(BattleData.totals[index]-GameMain.defense)+GameMain.life/(-BattleData.effects[index]);
	}
	/**
	 * Only the first length slots are searched, i.e. those filled so far.
	 */
	public boolean isNotSelected( int target, int length ) {
		for( int i=0; i<length; i++ )
			if( slotIds2[i]==target ) return false;
		return true;
	}
	
	public void drawFrame(Graphics graphics) {
		if( background==null ) background=setBackgroundId(1);
		drawBackground( graphics );
		int keyRight;
		int keyLeft;
		int top;
		
		top=30;
		// Tabs sit at one and three quarters of the inner width, e.g. margin 10 gives 65 and 175.
		keyLeft=margin+(240-margin*2)/4;
		keyRight=margin+(240-margin*2)/4*3;
		
		UiImages.newPicImages.getImage(75);
		
		graphics.drawImage(UiImages.newPicImages.image, keyLeft,  top+UiImages.newPicImages.getImage(75).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
		GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(75), keyLeft,  top+UiImages.newPicImages.getImage(75).getHeight()/2,
				Graphics.LEFT|Graphics.VCENTER);
		graphics.drawImage(UiImages.newPicImages.image, keyRight,  top+UiImages.newPicImages.getImage(75).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
		GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(75), keyRight,  top+UiImages.newPicImages.getImage(75).getHeight()/2,
				Graphics.LEFT|Graphics.VCENTER);
		
		UiImages.newPicImages.getImage(81);
		if(selectedSide==0) {
			UiImages.newPicImages.getImage(76);
			graphics.drawImage(UiImages.newPicImages.image, keyLeft,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
			GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(76), keyLeft,  top+UiImages.newPicImages.getImage(75).getHeight()/2,
					Graphics.LEFT|Graphics.VCENTER);
			UiImages.newPicImages.getImage(41);
			graphics.drawImage(UiImages.newPicImages.image, keyLeft-UiImages.newPicImages.getImage(76).getWidth()-5,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
			GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(41), keyLeft+UiImages.newPicImages.getImage(76).getWidth()+5,  top+UiImages.newPicImages.image.getHeight()/2,
					Graphics.LEFT|Graphics.VCENTER);
			UiImages.newPicImages.getImage(82);
		}
		graphics.drawImage(UiImages.newPicImages.image, keyLeft,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
		UiImages.newPicImages.getImage(39);
		
		if(selectedSide==1) {
			UiImages.newPicImages.getImage(76);
			graphics.drawImage(UiImages.newPicImages.image, keyRight,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
			GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(76), keyRight,  top+UiImages.newPicImages.getImage(75).getHeight()/2,
					Graphics.LEFT|Graphics.VCENTER);
			UiImages.newPicImages.getImage(41);
			graphics.drawImage(UiImages.newPicImages.image, keyRight-UiImages.newPicImages.getImage(76).getWidth()-5,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.RIGHT|Graphics.VCENTER);
			GameScreen.drawSpriteMirrorH( UiImages.newPicImages.getImage(41), keyRight+UiImages.newPicImages.getImage(76).getWidth()+5,  top+UiImages.newPicImages.image.getHeight()/2,
					Graphics.LEFT|Graphics.VCENTER);
			UiImages.newPicImages.getImage(40);
		}
		graphics.drawImage(UiImages.newPicImages.image, keyRight,  top+UiImages.newPicImages.getImage(76).getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
		
		drawEntries(graphics,top);
		// This local listTop hides the field of the same name, which is left unchanged.
		int listTop = top+(UiImages.uiImages.getImage(21).getHeight()+5);
		drawItemList( graphics, margin+5+overlayOffset, listTop);
		drawFrameRect( graphics, 0, 0, 240, 320, 3);
		// Input and scrolling are applied after drawing, so changes show on the next frame.
		handleKey2();
		updateScroll();
	}
	public void updateScroll() {
		switch( direction ) {
		case 0:
			if( scrollPixels > 0 ){
				scrollSettled = false;
				// animSteps must be nonzero.
				scrollPixels -= 240 /animSteps;
				if(overlayOffset>0)overlayOffset-=(240/animSteps+2);
				break;}
			else{
				if(overlayOffset<=0)overlayOffset = 0;
			}
			scrollSettled = true; scrollPixels=0; break;
		case 1:	
			if (animStep==animSteps) {
				scrollSettled=true;animStep=0;scrollPixels=-240;overlayOffset=0;direction=-1;
				break;
			}
			// The extra 2 px covers integer truncation, e.g. animSteps 7 gives 34 px per step, 238
			// px in 7 steps without it and 252 with it. The end state is then snapped to exactly
			// -240.
			scrollPixels-=(240/animSteps+2);animStep++;
			overlayOffset-=(240/animSteps+2);
			scrollSettled=false;
			break;
		case 2:
			if (animStep==animSteps) {
				scrollPixels=0;animStep=0;direction=-1;scrollSettled = true;
				break;}
			// Moving back stops after animSteps frames or once scrollPixels is no longer negative,
			// whichever comes first.
			if( scrollPixels < 0 ){
				scrollPixels += (240/animSteps+2);overlayOffset+=(240/animSteps+2);animStep++;scrollSettled = false;}
			break;
		default:
			break;
		}
	}
	
	public void drawEntries(Graphics graphics,int top) {
		int offsetX;
		int offsetY;
		int firstY;
		offsetX=margin+5+scrollPixels;
		offsetY=5;
		
		firstY=UiImages.uiImages.getFrameX(21)+offsetY;
		firstY += top;
		String t="";
		int overflow=0;
		for( int i=0; i<lossTexts.length; i++ ) 
			if( lossTexts[i]!=null ) {
				int offsetY2=offsetY-2;
				int y=firstY+i*(UiImages.monsterHeadImages.getFrameX(UiImages.monsterHeadImages.getCellCount())+offsetY2);
				UiImages.monsterHeadImages.getImage(33);
				UiImages.monsterHeadImages.drawFrame( offsetX, y, Graphics.LEFT|Graphics.TOP );
				UiImages.monsterHeadImages.getImage(0+slotIds2[i]);
				UiImages.monsterHeadImages.drawFrame( offsetX, y, Graphics.LEFT|Graphics.TOP );
				UiImages.newPicImages.getImage(52);
				UiImages.newPicImages.drawFrame( offsetX, y, Graphics.LEFT|Graphics.TOP );
				GameScreen.gfx.setColor(0xffffff);
				// Red marks an entry the hero cannot damage or whose loss is at least current
				// life.
				if(lossValues[i]==-1||lossValues[i]>=GameMain.life) graphics.setColor(0xfb3838);
				int x=offsetX+UiImages.monsterHeadImages.getFrameY(UiImages.monsterHeadImages.getCellCount())+offsetY+columnOffsets[i];
				graphics.setClip(0, 0, 240, 320);
				TextBox.drawStringMaybeOutlined( lossTexts[i], x, y+UiImages.monsterHeadImages.getFrameX(UiImages.monsterHeadImages.getCellCount())/2-6, Graphics.LEFT|Graphics.TOP, true );
				// Columns advance by the width of fixed sample strings, so they line up whatever
				// the values are.
				x+=measureText("损失：10000")+5;
				TextBox.drawStringMaybeOutlined( expTexts[i], x, y+UiImages.monsterHeadImages.getFrameX(UiImages.monsterHeadImages.getCellCount())/2-6, Graphics.LEFT|Graphics.TOP, true );
				x+=measureText("损失：100")+5;
				TextBox.drawStringMaybeOutlined( goldTexts[i], x, y+UiImages.monsterHeadImages.getFrameX(UiImages.monsterHeadImages.getCellCount())/2-6, Graphics.LEFT|Graphics.TOP, true );
				if(x+measureText(goldTexts[i])>240-margin) overflow=1;
				graphics.setClip(0, 0, 240, 320);
			}
	}

	public void drawItemList(Graphics graphics,int offsetX,int offsetY) {
		int arrowState;
		// The arrow logic assumes two visible rows: 1 at the top when more than two entries exist,
		// 2 at the last start position.
		if(firstVisible==0) {
			if(availableCount>2) arrowState=1;
			else arrowState=0;
		} else if(firstVisible==availableCount-2) arrowState=2;
		else arrowState=0;
		drawRow(graphics,offsetX+120-20,80,200,__scrollState,arrowState,false);
		// __scrollState is drawn for one frame, then cleared.
		if(__scrollState!=0) __scrollState=0;
			
		// Each row gets half the height left below offsetY, e.g. offsetY 60 and margin 10 give
		// (320-60-10-17)/2 = 116.
		int labelH=(320-offsetY-margin-17)/2;
		int offsetY2=0,paddingY=0,rowH=0;
		
		int offsetX2=35;int rowHeight=100;int offsetX3=10;
		for( int i=firstVisible; i<firstVisible+visibleRows; i++ ) {
			drawImagePair(graphics,UiImages.newPicImages.getImage(69),UiImages.newPicImages.getImage(71),offsetX,offsetY-5+(rowHeight+offsetX3)*(i-firstVisible),240-offsetX*2,rowHeight);
			// Row backgrounds are drawn even past the last entry.
			if(!(i<lossTexts.length)||lossTexts[i]==null) continue;
			currentSprite = (Animation)BattleScreen.actorFrames.elementAt(slotIds2[i]*2+1 );
			// some sprites are larger than the cell: shift them and clip to 50x50
			int clipped=0;int dx=0,dy=0;
			switch(BattleData.kinds[slotIds2[i]]) {
			case 118:dx+=30;dy+=25;clipped=1;break;
			case 117:case 167:case 217:clipped=1;
				dy+=75;dx+=30;break;
			case 119:case 166:dy+=30;clipped=1;break;
			case 116:dy+=30;clipped=1;break;
			case 203:clipped=1;
			}
			if(clipped!=0) {
				// The first entry's clip lacks the 10 px offset used by later rows.
				if( i==0 ) graphics.setClip(offsetX+offsetX2/2,offsetY+labelH*(i-firstVisible),50,50);
				else graphics.setClip(offsetX+offsetX2/2,offsetY+10+labelH*(i-firstVisible),50,50);
			}
			currentSprite.drawFrame(offsetX+offsetX2+dx, offsetY+60+labelH*(i-firstVisible)+dy, 20, 0, -1);
			if(clipped!=0) graphics.setClip(0, 0, 240, 320);
			// Each visible sprite steps one animation frame per draw.
			currentSprite.advance();
		}	
		
		int offsetX4=offsetX2*2;
		int space=0;int space2=24;int offsetX5=5;boolean highlight=true;
		for( int i=firstVisible; i<firstVisible+visibleRows; i++ )
			if( i<lossTexts.length&&lossTexts[i]!=null ) {
				int startY=offsetY+30+labelH*(i-firstVisible)-15;
				GameScreen.gfx.setColor(0xffffff);
				TextBox.drawStringMaybeOutlined( BattleData.labels[recordIndexes[i]], offsetX+offsetX4, startY, Graphics.LEFT|Graphics.TOP, false );
				int space3=drawStatValue( graphics,offsetX+offsetX4,startY+space2,1,BattleData.amounts[recordIndexes[i]]+"",true,highlight )+5;
				// The inner call is evaluated first and draws totals; its returned width positions
				// thresholds after it.
				drawStatValue( graphics,offsetX+offsetX4+(space3+(drawStatValue( graphics,offsetX+offsetX4+space3+offsetX5,startY+space2,2,BattleData.totals[recordIndexes[i]]+"",true,highlight )+5))+offsetX5,
						startY+space2,3,BattleData.thresholds[recordIndexes[i]]+"",true,highlight );
				String s=lossValues[i]+"";
				if( lossValues[i]>=0) s=lossValues[i]+"";
				// Every negative loss, i.e. the -1 case, shows as "???".
				if( lossValues[i]<0) s="？？？";
				int space4=drawStatValue( graphics, offsetX+20,startY+space2*2,4,s,true,highlight )+5;
				drawStatValue( graphics, offsetX+20+(space4+(drawStatValue( graphics, offsetX+20+space4+offsetX5*2,startY+space2*2,5,BattleData.expLabels[recordIndexes[i]]+"",true,highlight )+5))+offsetX5*4,
						startY+space2*2,6,BattleData.goldLabels[recordIndexes[i]]+"",true,highlight );
			}
	}

		
}
