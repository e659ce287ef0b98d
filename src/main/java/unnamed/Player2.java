/*
 * Controls the hero on a tile map, building eighteen walking, running and standing animations from
 * BattleScreen data and moving one tile at a time. tryMove turns the hero and sets a target one
 * tile ahead when the cell allows it. It then applies doors, stairs, items, events and battles for
 * that cell. updatePlayer slides the pixel position 8 pixels per call toward the target, scrolls
 * the map and, on arrival, adopts the target tile and a standing sprite. drawPlayer draws the
 * current sprite and runs the transformation sequence. Much of the state is static and shared with
 * GameMain, BattleScreen and the screens.
 */
package unnamed;

/**
 * 玩家类：管理玩家动画、移动、绘制和互动
 */
public class Player2 implements ResourceLoader {
    // 引用到主游戏
    public static GameMain state = null;
    
    // loadResource 返回的资源
    public static Resource frameNormal = null;
    public static Resource frameAlt = null;
    /**
     * drawPlayer draws this sprite and updatePlayer tests it; the RESTORE and
     * BattleScreen.hurtAnim values suspend movement.
     */
    public static Animation activeSprite;
    
    // 各方向、各形态的动画
    public static Animation upSprite;
    public static Animation downSprite;
    public static Animation leftSprite;
    public static Animation rightSprite;
    public static Animation idleDownSprite;
    public static Animation idleLeftSprite;
    
    public static Animation walkUpSprite;
    public static Animation walkDownSprite;
    public static Animation walkLeftSprite;
    public static Animation walkRightSprite;
    public static Animation runUpSprite;
    public static Animation runDownSprite;
    public static Animation runLeftSprite;
    public static Animation runRightSprite;
    public static Animation idleUpSprite;
    public static Animation idleRightSprite;
    public static Animation stepUpSprite;
    public static Animation stepRightSprite;

    public int tileX;  // 当前地图格子坐标
    public int tileY;   
    public int targetX; // 目标地图格子坐标
    public int targetY;
    public int pixelX;   // 当前世界坐标
    public int pixelY;

    public static int direction = 1;         // 0=上, 1=下, 2=左, 3=右
    /**
     * While transforming, drawPlayer draws this sprite in place of activeSprite, and step 9 copies
     * it into activeSprite.
     */
    public static Animation drawSprite = null;  
    /**
     * Advances once per drawPlayer call while isTransforming is set.
     */
    public static int transformStep = 0;   // 变身动画的帧计数
    public static boolean isTransforming = false;
    public int moveCooldown = -1;  // 提示已弹出时为非负，防止重复触发
    public static boolean debugFlag = false;
    public static boolean[] blinkFlags = { true, true, true, true }; // 默认开始的时候全是真
    public int pendingSteps = 0;
    public static boolean canMove = true;
    public static boolean canAct = true;    // 触屏寻路状态，GameMain.resetSelection 复位
    public static boolean selecting = false;
    public int pendingTurn = -1;            // 待执行的转向，-1 = 无
    public static boolean showHud = true;
    static boolean mapLoaded = false;
    public static boolean inBattle = false;

    public Player2() {
        // Each construction overwrites the static sprites, and state must refer to the board
        // before setTile or any map lookup runs.
        state = MainCanvas.board;
        // 初始化动画
        upSprite = createWalkSprite(38);
        downSprite = createWalkSprite(41);
        leftSprite = createWalkSprite(44);
        rightSprite = createWalkSprite(50);
        idleDownSprite = createWalkSprite(53);
        idleLeftSprite = createWalkSprite(56);
        
        walkUpSprite = createRunSprite(39);
        walkDownSprite = createRunSprite(42);
        walkLeftSprite = createRunSprite(45);
        walkRightSprite = createRunSprite(51);

        runUpSprite = createRunSprite(54);
        runDownSprite = createRunSprite(57);
        runLeftSprite = createIdleSprite(40);
        runRightSprite = createIdleSprite(43);

        idleUpSprite = createIdleSprite(46);
        idleRightSprite = createIdleSprite(52);
        stepUpSprite = createIdleSprite(55);
        stepRightSprite = createIdleSprite(58);

        // This is the same choice pickUpSprite makes when not hurt, so the hero starts with the
        // standing sprite for the default direction 1.
        activeSprite = GameMain.lastRequestedState == 1 ? walkRightSprite : 
                       GameMain.lastRequestedState == 2 ? idleRightSprite : rightSprite;
    }

    // 动画选择辅助方法
    public static Animation pickUpSprite() {
        if (activeSprite == BattleScreen.hurtAnim) {
            return GameMain.pendingState == 1 ? walkRightSprite : 
                   GameMain.pendingState == 2 ? idleRightSprite : rightSprite;
        } return GameMain.lastRequestedState == 1 ? walkRightSprite :
                 GameMain.lastRequestedState == 2 ? idleRightSprite : rightSprite;
    }
    
    public static Animation pickDownSprite() {
        if (activeSprite == BattleScreen.hurtAnim) {
            return GameMain.pendingState == 1 ? runUpSprite : 
                   GameMain.pendingState == 2 ? stepUpSprite : idleDownSprite;
        } return GameMain.lastRequestedState == 1 ? runUpSprite :
                 GameMain.lastRequestedState == 2 ? stepUpSprite : idleDownSprite;
    }
    
    public static Animation pickLeftSprite() {
        if (activeSprite == BattleScreen.hurtAnim) {
            return GameMain.pendingState == 1 ? runDownSprite : 
                   GameMain.pendingState == 2 ? stepRightSprite : idleLeftSprite;
        } return GameMain.lastRequestedState == 1 ? runDownSprite :
                 GameMain.lastRequestedState == 2 ? stepRightSprite : idleLeftSprite;
    }
    
    /**
     * Moving sprite for direction 1, chosen only by lastRequestedState; pickStepSprite serves
     * direction 0 and pickIdleSprite directions 2 and 3.
     */
    public static Animation pickRightSprite() {
        return GameMain.lastRequestedState == 1 ? walkUpSprite : 
               GameMain.lastRequestedState == 2 ? runLeftSprite : upSprite;
    }

    public static Animation pickStepSprite() {
        return GameMain.lastRequestedState == 1 ? walkDownSprite :
                GameMain.lastRequestedState == 2 ? runRightSprite : downSprite;
    }

    public static Animation pickIdleSprite() {
        return GameMain.lastRequestedState == 1 ? walkLeftSprite :
                GameMain.lastRequestedState == 2 ? idleUpSprite : leftSprite;
    }

    /**
     * Each helper builds an Animation over BattleScreen.RESFIGHT and loads its layer table from
     * seqData at the offset returned for the same id.
     */
    private Animation createWalkSprite(int id) {
        Animation sprite = new Animation(BattleScreen.RESFIGHT, id, 870);
        sprite.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(id));
        return sprite;
    }
    
    private Animation createRunSprite(int id) {
        Animation sprite = new Animation(BattleScreen.RESFIGHT, id, 590);
        sprite.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(id));
        return sprite;
    }

    private Animation createIdleSprite(int id) {
        Animation sprite = new Animation(BattleScreen.RESFIGHT, id, 730);
        sprite.setData(BattleScreen.seqData.getData(), BattleScreen.seqData.getRecordOffset(id));
        return sprite;
    }

    // 玩家位置控制方法
    public void setTile(int tx, int ty) {
        // Puts the hero on a tile at rest, with target equal to tile so that updatePlayer sees an
        // arrival. With tileWidth 32, tileX 3 gives pixelX 96 - 16 = 80, and pixelY is simply
        // tileY * tileHeight.
        tileX = tx;
        tileY = ty;
        setTarget(tx, ty);
        pixelX = tileX * state.map.data.tileWidth - state.map.data.tileWidth / 2 ;
        pixelY = tileY * state.map.data.tileHeight;
    }

    public void setTarget(int tx, int ty) {
        targetX = tx;
        targetY = ty;
    }

    // 瓦片地图操作方法
    public static int getTileId(int col, int row) {
        // Columns and rows are 1-based. Returns -1 when the column falls outside the row width or
        // the flat index falls outside cellCollision: with colCount 11, (1, 1) reads index 0 and
        // (12, 1) gives -1.
        col--;
        row--;
        int index = row * state.map.data.colCount + col;
        return (col >= 0 && col < state.map.data.colCount && index >= 0 && index <= state.map.data.cellCollision.length - 1) ? 
                state.map.data.cellCollision[row * state.map.data.colCount + col] : -1;
    }
    
    public static int getTileFlag(int col, int row) {
        // Uses the same 1-based mapping into cellOverride and returns -1 only when the flat index
        // is negative.
        col--;
        row--;
        return (row * state.map.data.colCount + col < 0) ? -1 : 
               state.map.data.cellOverride[row * state.map.data.colCount + col];
    }
    
    public void setTileId(int col, int row, int value) {
        // Uses the same mapping; tryMove writes 0 to clear a cell, and 0 is one of the ids it
        // treats as passable.
        col--;
        row--;
        state.map.data.cellCollision[row * state.map.data.colCount + col] = value;
    }

    // 状态检查方法
    public boolean isFlyingSprite() {
        // When this holds and GameMain.isFlying is set, drawPlayer lifts the sprite by 10 pixels.
        return activeSprite.equals(BattleScreen.flyDownFrames()) || 
               activeSprite.equals(BattleScreen.flyUpFrames()) || 
               activeSprite.equals(BattleScreen.flySideFrames());
    }
    
    public void drawPlayer(int x, int y, int frame) {
        // 绘制玩家
        GameScreen.gfx.drawImage(GameMain.getMiscPics().getFrameWithAlpha(34, (byte)-1, 70), x, y - 6, 3); //画脚底阵图
        
        if (isTransforming) { // 变身动画
            // Anchor 20 is 16 + 4. draw tests only bits 1, 2, 8 and 32, so x and y are used
            // unshifted. Right-facing uses flags 2 and every other direction uses 0, since left
            // and right share the same sprites.
            if (direction == 3) { // 右边
                drawSprite.draw(x, y - 5 + ((GameMain.isFlying && isFlyingSprite()) ? -10 : 0), 20, 2, -1);
                drawSprite.nextFrame();
            } else {
                drawSprite.draw(x, y - 5 + ((GameMain.isFlying && isFlyingSprite()) ? -10 : 0), 20, 0, -1);
                drawSprite.nextFrame();
            }

            // 对话4显示期间不推进变身
            if (Dialog.isBusy() && Dialog.textId == 4) {
                // Returning here skips the step counter, so the sequence waits while the sprite
                // drawn above keeps animating; item 29 in tryMove opens message 4.
                System.out.println("~~~~@~@@@");
                return;
            }

            if (transformStep < 5) {
                // 显示变身特效的前5帧
                UiImages.newPicImages.getImage(117 + transformStep);
                UiImages.newPicImages.drawFrame(x, y - 20, 3);
            }

            Log.log(transformStep + "变身");
            // Each drawPlayer call advances one step. Steps 0 to 4 also draw overlay images 117 to
            // 121, and step 6 picks the new standing or flying sprite for the direction. Step 9
            // commits it, copies pendingState into lastRequestedState and ends the sequence, then
            // falls through so transformStep ends at 10.
            switch (transformStep) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                    transformStep++;
                    break;
                case 6:
                    switch (direction) {
                        case 0:
                            drawSprite = GameMain.isFlying ? BattleScreen.flyUpFrames() : pickDownSprite();
                            transformStep++;
                            break;
                        case 1:
                            drawSprite = GameMain.isFlying ? BattleScreen.flyDownFrames() : pickUpSprite();
                            transformStep++;
                            break;
                        case 2:
                        case 3:
                            drawSprite = GameMain.isFlying ? BattleScreen.flySideFrames() : pickLeftSprite();
                            transformStep++;
                            break;
                        default:
                            transformStep++;
                            break;
                    }
                    break;
                case 9:
                    activeSprite = drawSprite;
                    GameMain.lastRequestedState = GameMain.pendingState;
                    isTransforming = false;
                default:
                    transformStep++; 
                    break;
            }
            return;
        }
        
        // 绘制玩家
        if (direction == 3 || activeSprite == BattleScreen.RESTORE) {
            activeSprite.draw(x, y - 5 + ((GameMain.isFlying && isFlyingSprite()) ? -10 : 0), 20, 2, -1);
            activeSprite.nextFrame();
        } else {
            activeSprite.draw(x, y - 5 + ((GameMain.isFlying && isFlyingSprite()) ? -10 : 0), 20, 0, -1);
            activeSprite.nextFrame();
        }
        
        state.updateSkill();
        // 在面朝方向前方一格处绘制
        switch (direction) {
            case 0: y -= 16; break;
            case 1: y += 16; break;
            case 2: x -= 16; break;
            case 3: x += 16; break;
        }
        // The hero is drawn first, then updateSkill runs, then the battle animation is drawn 16
        // pixels ahead and 5 pixels up.
        state.updateBattleAnim(x, y - 5, 20, 0, -1);
    }
    
    public void updatePlayer() {
        // While RESTORE plays, the hero neither moves nor scrolls. While the hurt animation plays,
        // the hero also stays put, and once it finishes the standing sprite for the current
        // direction replaces it.
        if (activeSprite.equals(BattleScreen.RESTORE)) { // 防御动画时不更新
            return;
        } else if (activeSprite.equals(BattleScreen.hurtAnim)) {
            if (activeSprite.isFinished()) {
                switch (direction) { 
                    case 0:
                        activeSprite = GameMain.isFlying ? BattleScreen.flyUpFrames() : pickDownSprite();
                        break;
                    case 1:
                        activeSprite = GameMain.isFlying ? BattleScreen.flyDownFrames() : pickUpSprite();
                        break;
                    case 2:
                    case 3:
                        activeSprite = GameMain.isFlying ? BattleScreen.flySideFrames() : pickLeftSprite();
                        break;
                }
            }
            return;
        }
        
        // 方向移动处理
        switch (direction) {
            // Moves only along the facing axis, 8 pixels per call. Arrival needs exact equality,
            // so a tile side must be a multiple of 8; a 32-pixel tile takes 4 calls.
            case 0:
                if (pixelY > targetY * state.map.data.tileHeight) {
                    pixelY -= 8;
                }
                break;
            case 1:
                if (pixelY < targetY * state.map.data.tileHeight) {
                    pixelY += 8;
                }
                break;
            case 2:
                if (pixelX > targetX * state.map.data.tileWidth - state.map.data.tileWidth / 2) {
                    pixelX -= 8;
                }
                break;
            case 3:
                if (pixelX < targetX * state.map.data.tileWidth - state.map.data.tileWidth / 2) {
                    pixelX += 8;
                }
                break;
        }
        
        // 相机控制
        MainCanvas host = state.host;
        // Skipped while StageScreen.cursorActive is set. Horizontal scrolling keeps the hero's
        // screen x between 80 and 160. Vertical scrolling moves 8 pixels toward screen y 200 on
        // every call where it differs from 200.
        if (!StageScreen.cursorActive) {
            if (Coords.toScreenX(pixelX) > 160) {
                state.map.scrollX(8);
            } else if (Coords.toScreenX(pixelX) < 80) {
                state.map.scrollX(-8);
            }
            if (Coords.toScreenY(pixelY) > 200) {
                state.map.scrollY(8);
            } else if (Coords.toScreenY(pixelY) < 200) {
                state.map.scrollY(-8);
            }
        }
        
        // 移动完成处理
        if (pixelX == targetX * state.map.data.tileWidth - state.map.data.tileWidth / 2 && 
            pixelY == targetY * state.map.data.tileHeight) {
            tileX = targetX;
            tileY = targetY; 
            switch (direction) {
                case 0:
                    activeSprite = GameMain.isFlying ? BattleScreen.flyUpFrames() : pickDownSprite();
                    break;
                case 1:
                    activeSprite = GameMain.isFlying ? BattleScreen.flyDownFrames() : pickUpSprite();
                    break;
                case 2:
                case 3:
                    activeSprite = GameMain.isFlying ? BattleScreen.flySideFrames() : pickLeftSprite();
                    break;
            }
        }
    }

    /**
     * Direction values outside 0 to 3 leave activeSprite as it is.
     */
    public static void resetDirection() {
        switch (direction) {
            case 0:
                activeSprite = GameMain.isFlying ? BattleScreen.flyUpFrames() : pickDownSprite();
                break;
            case 1:
                activeSprite = GameMain.isFlying ? BattleScreen.flyDownFrames() : pickUpSprite();
                break;
            case 2:
            case 3:
                activeSprite = GameMain.isFlying ? BattleScreen.flySideFrames() : pickLeftSprite();
                break;
        }
    }

    /** Faces d where the hero stands, with that direction's standing sprite. */
    public void turn(int d) {
        direction = d;
        resetDirection();
    }

    /** No touch path is kept in this build, so there is nothing to clear. */
    public static void clearPath() {}

    // 简化的移动方法
    public void move(int dir) {
        // Walks with interaction on; tryMove(dir, false) only turns and walks.
        tryMove(dir, true);
    }
    
    // 朝指定方向移动一格，并处理目标格上的互动
    public void tryMove(int dir, boolean interact) {
        // Input is ignored until the current step ends, that is, until updatePlayer has copied the
        // target into the tile.
        if (tileX != targetX || tileY != targetY) {
            return;
        }
        
        // Direction and sprite change even when the next cell blocks, so a blocked press still
        // turns the hero.
        direction = dir;
        
        // 设置动画精灵，并算出前方一格
        int nextX;
        int nextY;
        switch (dir) {
            case 0:
                activeSprite = GameMain.isFlying ? BattleScreen.flyUpFrames() : pickStepSprite();
                nextX = tileX;
                nextY = tileY - 1;
                break;
            case 1:
                activeSprite = GameMain.isFlying ? BattleScreen.flyDownFrames() : pickRightSprite();
                nextX = tileX;
                nextY = tileY + 1;
                break;
            case 2:
                activeSprite = GameMain.isFlying ? BattleScreen.flySideFrames() : pickIdleSprite();
                nextX = tileX - 1;
                nextY = tileY;
                break;
            case 3:
                activeSprite = GameMain.isFlying ? BattleScreen.flySideFrames() : pickIdleSprite();
                nextX = tileX + 1;
                nextY = tileY;
                break;
            default:
                System.out.println("dir is" + dir);
                nextX = 0;
                nextY = 0;
                break;
        }
        
        // 可通行的格子直接设为目标点
        int tileId = getTileId(nextX, nextY);
        // Only ids 0, 12 and 13 start a walk here, and the rest of the method still runs for that
        // cell.
        if (tileId == 0 || tileId == 12 || tileId == 13) {
            setTarget(nextX, nextY);
        }
        
        // 飞行模式下除楼梯类格子外都可穿越
        if (tileId != 11 && tileId != 10 && tileId != 14 && GameMain.isFlying) {
            // When flying, every id except 10, 11 and 14 becomes the target and the method
            // returns, so no item, door or battle handling runs while flying.
            // A cell off the map is never a target.
            if (GameScreen.inRange(nextX, 1, GameMain.MapRight) && GameScreen.inRange(nextY, 1, GameMain.MapBottom))
                setTarget(nextX, nextY);
            return; 
        }
        
        // 只有交互模式展开物品查看逻辑
        if (!interact || Dialog.isBusy()) {
            return;
        }
        
        // 部分物品第一次碰到时先弹出提示
        if (moveCooldown < 0) {
            switch (getTileId(nextX, nextY)) {
                case 20:
                    moveCooldown = 0;
                    Dialog.showMessageById(moveCooldown, -1);
                    return;
                case 21:
                    moveCooldown = 2;
                    Dialog.showMessageById(moveCooldown, -1);
                    return;
                case 30:
                    moveCooldown = 5;
                    Dialog.showMessageById(moveCooldown, -1);
                    return;
                case 34:
                    moveCooldown = 11;
                    Dialog.showMessageById(moveCooldown, -1);
                    return;
                case 42:
                    moveCooldown = 3;
                    Dialog.showMessageById(moveCooldown, -1);
                    return;
                case 44:
                    moveCooldown = 8;
                    Dialog.showMessageById(moveCooldown, -1);
                    return;
            }
        } else {
            moveCooldown = -1;
        }
        
        // Restored at the end so that calls made in the switch cannot leave a changed heldKey
        // behind; early returns skip the restore.
        int savedKey = GameScreen.heldKey;

        // 楼梯格
        if ((getTileId(nextX, nextY) == 10 || getTileId(nextX, nextY) == 11) && 
                getTileFlag(nextX, nextY) >= 0 && 
                state.triggerEvent(getTileFlag(nextX, nextY))) {
            return;
        }

        // For ids 20 to 42 with flag 8, the event runs and the cell is cleared, so the switch sees
        // 0 and no item effect applies: id 24 with flag 8 gives event 8 and no attack bonus. Any
        // other non-negative flag runs its event, and the item is still taken below.
        if (getTileId(nextX, nextY) >= 20 && getTileId(nextX, nextY) <= 42) {
            if (getTileFlag(nextX, nextY) == 8) {
                state.triggerEvent(getTileFlag(nextX, nextY));
                setTileId(nextX, nextY, 0);
            } else if (getTileFlag(nextX, nextY) >= 0) {
                state.triggerEvent(getTileFlag(nextX, nextY));
            }
        }
        
        // >=100：怪物格
        if (getTileId(nextX, nextY) >= 100) {
            // Ids 135 to 149 always run their event, even with flag -1, and are later kept out of
            // battle and clearing.
            if (getTileId(nextX, nextY) >= 135 && getTileId(nextX, nextY) < 150) {
                state.triggerEvent(getTileFlag(nextX, nextY));
            } else if (getTileFlag(nextX, nextY) >= 0 && 
                      state.canBeat(getTileId(nextX, nextY))) {
                // A successful flag item on a monster that canBeat accepts moves the screen to
                // that cell and skips the battle below.
                if (state.triggerEvent(getTileFlag(nextX, nextY))) {
                    // 移动到该格
                    MainCanvas.stageScreen.setMoveTarget(nextX, nextY);
                    return;
                }
            }
        }
        
        // 详细的tileId处理switch
        boolean keyUsed = true;
        // Doors 1, 4 and 7 clear the cell and the one above it, doors 2, 5 and 8 clear the cell
        // and the one below, and doors 3, 6 and 9 clear only the cell. Each door uses one key of
        // its colour.
        switch (getTileId(nextX, nextY)) {
            case -1:
                if (GameMain.isFlying) {
                    savedKey = GameScreen.heldKey;
                } break;
            case 0:
                savedKey = GameScreen.heldKey;
                break;
            case 1: // 黄钥匙门
                if (GameMain.yellowKeys > 0) {
                    setTileId(nextX, nextY, 0);
                    setTileId(nextX, nextY - 1, 0);
                    GameMain.yellowKeys--;
                    GameMain.addMessage("黄钥匙-1");
                } else {
                    StageScreen.showTipAt("没有钥匙！", -1);
                } break;
            case 2: // 黄钥匙门
                if (GameMain.yellowKeys > 0) {
                    setTileId(nextX, nextY, 0);
                    setTileId(nextX, nextY + 1, 0);
                    GameMain.yellowKeys--;
                    GameMain.addMessage("黄钥匙-1");
                } else {
                    StageScreen.showTipAt("没有钥匙！", -1);
                } break;
            case 3: // 黄钥匙门
                if (GameMain.yellowKeys > 0) {
                    setTileId(nextX, nextY, 0);
                    GameMain.yellowKeys--;
                    GameMain.addMessage("黄钥匙-1");
                } else {
                    StageScreen.showTipAt("没有钥匙！", -1);
                } break;
            case 4: // 蓝钥匙门
                if (GameMain.blueKeys > 0) {
                    setTileId(nextX, nextY, 0);
                    setTileId(nextX, nextY - 1, 0);
                    GameMain.blueKeys--;
                    GameMain.addMessage("蓝钥匙-1");
                } else {
                    StageScreen.showTipAt("没有钥匙！", -1);
                } break;
            case 5: // 蓝钥匙门
                if (GameMain.blueKeys > 0) {
                    setTileId(nextX, nextY, 0);
                    setTileId(nextX, nextY + 1, 0);
                    GameMain.blueKeys--;
                    GameMain.addMessage("蓝钥匙-1");
                } else {
                    StageScreen.showTipAt("没有钥匙！", -1);
                } break;
            case 6: // 蓝钥匙门
                if (GameMain.blueKeys > 0) {
                    setTileId(nextX, nextY, 0);
                    GameMain.blueKeys--;
                    GameMain.addMessage("蓝钥匙-1");
                } else {
                    StageScreen.showTipAt("没有钥匙！", -1);
                } break;
            case 7: // 红钥匙门
                if (GameMain.redKeys > 0) {
                    setTileId(nextX, nextY, 0);
                    setTileId(nextX, nextY - 1, 0);
                    GameMain.redKeys--;
                    GameMain.addMessage("红钥匙-1");
                } else {
                    StageScreen.showTipAt("没有钥匙！", -1);
                } break;
            case 8: // 红钥匙门
                if (GameMain.redKeys > 0) {
                    setTileId(nextX, nextY, 0);
                    setTileId(nextX, nextY + 1, 0);
                    GameMain.redKeys--;
                    GameMain.addMessage("红钥匙-1");
                } else {
                    StageScreen.showTipAt("没有钥匙！", -1);
                } break;
            case 9: // 红钥匙门
                if (GameMain.redKeys > 0) {
                    setTileId(nextX, nextY, 0);
                    GameMain.redKeys--;
                    GameMain.addMessage("红钥匙-1");
                } else {
                    StageScreen.showTipAt("没有钥匙！", -1);
                } break;
            // Id 10 calls changeFloor(false) and id 11 calls changeFloor(true).
            case 10: // 楼梯
                state.changeFloor(false);
                break;
            case 11: // 楼梯
                if (GameMain.currentLevel == ArchiveScreen.maxFloor) {
                }
                state.changeFloor(true);
                break;
            // These ids are handled without effect, so the cells are neither fought nor cleared.
            case 14:
            case 15:
                break;
            // default sits in the middle of the switch, but Java still matches the later cases by
            // value; only ids without a case set keyUsed to false.
            default:
                keyUsed = false;
                break;
            case 20:
                setTileId(nextX, nextY, 0);
                GameMain.isActing = true;
                break;
            case 21:
                setTileId(nextX, nextY, 0);
                GameMain.isShanyao = true;
                break;
            case 22:
                setTileId(nextX, nextY, 0);
                GameMain.setDefense(GameMain.getDefense() + 3);
                break;
            case 23:
                setTileId(nextX, nextY, 0);
                GameMain.setDefense(GameMain.getDefense() + 30);
                break;
            case 24:
                setTileId(nextX, nextY, 0);
                GameMain.setAttack(GameMain.getAttack() + 3);
                break;
            case 25:
                setTileId(nextX, nextY, 0);
                GameMain.setAttack(GameMain.getAttack() + 30);
                break;
            case 26:
                setTileId(nextX, nextY, 0);
                // Item 26 raises stepCount only while it is below 200, but it always adds 1000
                // life, 7 attack and 7 defense.
                if (GameMain.stepCount < 200) {
                    GameMain.stepCount++;
                }
                state.addMessage("等级+1");
                GameMain.setLife(GameMain.life + 1000);
                GameMain.setAttack(GameMain.attack + 7);
                GameMain.setDefense(GameMain.defense + 7);
                break;
            case 27:
                setTileId(nextX, nextY, 0);
                GameMain.bonusPoints += 20;
                StageScreen.showTipAt("徽章加20", -1);
                break;
            case 28:
                setTileId(nextX, nextY, 0);
                break;
            case 29:
                setTileId(nextX, nextY, 0);
                GameMain.setAttack(GameMain.getAttack() + 500);
                Dialog.showMessageById(4, -1);
                // shakeOffset 1 makes AnimatedSprite.drawFrames show frames 11 to 17 of resource
                // 16 as 18 to 24. Item 43 sets 2, giving 25 to 31, and item 32 sets 3, which
                // leaves those frames unchanged.
                GameMain.shakeOffset = 1;
                break;
            case 30:
                setTileId(nextX, nextY, 0);
                GameMain.setDefense(GameMain.getDefense() + 500);
                GameMain.changeAction(1);
                break;
            case 31:
                setTileId(nextX, nextY, 0);
                GameMain.bonusPoints += 5;
                StageScreen.showTipAt("徽章加5", -1);
                break;
            case 32:
                setTileId(nextX, nextY, 0);
                GameMain.setAttack(GameMain.getAttack() + 10);
                GameMain.shakeOffset = 3;
                Dialog.showMessageById(9, -1);
                break;
            case 33:
                setTileId(nextX, nextY, 0);
                GameMain.setDefense(GameMain.getDefense() + 10);
                GameMain.changeAction(3);
                Dialog.showMessageById(10, -1);
                break;
            case 34:
                setTileId(nextX, nextY, 0);
                GameMain.isNongwu = true;
                break;
            case 35:
                setTileId(nextX, nextY, 0);
                GameMain.bonusPoints += 10;
                StageScreen.showTipAt("徽章加10", -1);
                break;
            case 36:
                setTileId(nextX, nextY, 0);
                GameMain.setLife(GameMain.getLife() + 500);
                break;
            case 37:
                setTileId(nextX, nextY, 0);
                GameMain.setLife(GameMain.getLife() + 200);
                break;
            case 38: // 三色钥匙各+1
                setTileId(nextX, nextY, 0);
                GameMain.setRedKeys(GameMain.redKeys + 1);
                GameMain.setYellowKeys(GameMain.yellowKeys + 1);
                GameMain.setBlueKeys(GameMain.blueKeys + 1);
                break;
            case 39: // 红钥匙+1
                setTileId(nextX, nextY, 0);
                GameMain.setRedKeys(GameMain.redKeys + 1);
                break;
            case 40: // 黄钥匙+1
                setTileId(nextX, nextY, 0);
                GameMain.setYellowKeys(GameMain.yellowKeys + 1);
                break;
            case 41: // 蓝钥匙+1
                setTileId(nextX, nextY, 0);
                GameMain.setBlueKeys(GameMain.blueKeys + 1);
                break;
            case 42:
                setTileId(nextX, nextY, 0);
                GameMain.flyUnlocked = true;
                break;
            case 43:
                setTileId(nextX, nextY, 0);
                GameMain.setAttack(GameMain.getAttack() + 150);
                Dialog.showMessageById(7, -1);
                GameMain.shakeOffset = 2;
                break;
            case 44:
                setTileId(nextX, nextY, 0);
                GameMain.setDefense(GameMain.getDefense() + 150);
                GameMain.changeAction(2);
                break;
            case 45:
                setTileId(nextX, nextY, 0);
                Dialog.showMessageById(6, -1);
                GameMain.flag_666 = true;
                break;
        }

        // Unhandled ids 100 and up fight through startBattle. On a win the cell clears at once if
        // BattleOpen is set; otherwise the cell is stored in battleCellX and battleCellY. Any
        // other positive id is just cleared.
        if (!keyUsed) {
            // Ids 12 and 13, though passable, also reach this point and are set to 0, as are ids
            // without a case such as 16 to 19.
            if (getTileId(nextX, nextY) >= 135 && getTileId(nextX, nextY) < 150) {
            } else if (getTileId(nextX, nextY) >= 100) {
                if (state.startBattle(getTileId(nextX, nextY))) {
                    if (GameMain.BattleOpen) {
                        setTileId(nextX, nextY, 0);
                    } else {
                        System.out.println("tmpxy:" + nextX + "," + nextY);
                        state.battleCellX = nextX;
                        state.battleCellY = nextY;
                    }
                } else {
                    StageScreen.showTipAt("能力不足\\无法战胜这个敌人！", 20);
                }
            } else if (getTileId(nextX, nextY) > 0) {
                setTileId(nextX, nextY, 0); 
            }
        }
        GameScreen.heldKey = savedKey;
    }

    public Resource loadResource(int type, int id) {
        // Every request yields the shared frameNormal, whatever its type and id.
        return frameNormal;
    }
}
