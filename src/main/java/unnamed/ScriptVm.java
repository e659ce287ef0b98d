/*
 * Interprets a compact bytecode script split into numbered blocks, running one block at a time on
 * behalf of a MainCanvas owner. The caller runs initTables, constructs the VM, hands it the block
 * offset table and three parallel byte arrays with setData, picks a block with start, then calls
 * step once per tick. Each instruction is an opcode byte followed by operands, which readOperands
 * decodes into static buffers. execute then applies arithmetic, branches, calls and loops to the
 * register banks, or forwards the operands to the owner's screens. The static tables are shared by
 * every instance.
 */
package unnamed;

public class ScriptVm {
    /**
     * Bank 2 for bank-reference operands; being static, every VM instance sees the same four
     * values.
     */
    public static int[] slots; //read/write volatile register (4개)
    /**
     * Bank 1. The two-operand arithmetic and comparison opcodes each store into their own fixed
     * index (vars[2] for add, vars[7] for equal, and so on). vars[24] holds the S_IN_RANGE
     * reference and vars[25] the S_SELECT result.
     */
    private static int[] vars; //특정 연산 후 결과를 여기에 저장한다.
    /**
     * Holds up to 15 decoded operands of the current instruction. Entries past operandCount keep
     * values from earlier instructions.
     */
    private static int[] operands; //오퍼랜드 읽은 후에 저장될 곳.
    private static short[] operandTypes;
    /**
     * Only written for bank-reference operands, so a write-back through operandTypes[n] and
     * operandIndex[n] needs operand n to be a bank reference of type 0, 1 or 2.
     */
    private static short[] operandIndex;
    /*
     * operandTypes: 읽힌 오퍼랜드의 타입을 저장
     * operands : 오퍼랜드들에서 읽은 값을 저장한다.
     * operandIndex : bank 를 참조하는 오퍼랜드의 bank 안 index
     */
    private static int operandCount = 0;

    /**
     * Indexed by an operand's type byte: 0 is regs, 1 vars, 2 slots; the array references are
     * captured in the constructor.
     */
    private int[][] banks; //regs, vars, slots 배열들의 포인터 그룹
    /**
     * Pre-incremented on call, so callStack[0] is never used and at most 15 nested calls fit.
     */
    private int callDepth = 0;
    /**
     * Each entry packs the caller's block index in bits 0–7, its loop counter in bits 8–15 and the
     * return pc in bits 16–31.
     */
    private int[] callStack; //returnQ보관스택
    /**
     * regs[0] is the current block, regs[1] the loop counter, regs[2] the resume block (-1 for
     * none) and regs[3] the number of step calls still to skip.
     */
    public int[] regs; //말 그대로 Register...
    /**
     * Absolute index into opcodes, types and values, whereas jump operands are offsets from the
     * current block's start.
     */
    private int pc; //프로그램 카운터...

    /**
     * Set by step once pc reaches the start of the next block; ScriptRunner.isDone reads it.
     */
    public boolean finished;

    private MainCanvas owner;

    private int scriptId;//index

    /**
     * Holds one more entry than there are blocks; block i runs from offsets[i] up to, but not
     * including, offsets[i+1].
     */
    private short[] offsets; // 스크립트 각 블록들의 시작주소들(명령어 index기준)
    private byte[] opcodes; //모두 flat 하게 쭉~~~ 연달아서 갯수만큼 저장되어 있다.
    private byte[] types; //아래 두개는 오퍼랜드에 관한 것이다.
    private byte[] values;

    /**
     * Cleared by execute when the opcode byte is negative (bit 7 set), which ends the current step
     * after that instruction.
     */
    private boolean running;  //계속 수행할 것인가 아닌가에 대한 flag

    /**
     * Must run before the constructor, which copies the vars and slots references into banks; a
     * later call creates new static arrays that existing instances' banks do not point to.
     */
    public static void initTables() {
        slots = new int[4];
        vars = new int[26];
        operands = new int[15];
        operandTypes = new short[15];
        operandIndex = new short[15];
    }

    public ScriptVm(MainCanvas owner) {
        this.owner = owner;
        regs = new int[8];

        banks = new int[3][];
        banks[1] = vars;
        banks[2] = slots;
        banks[0] = regs;
        callDepth = 0;
        callStack = new int[16];
    }

    /**
     * The arrays are kept by reference. A pc position indexes all three, and opcodes needs one
     * extra element because readOperands checks the opcode after the last operand.
     */
    public void setData(int id, short[] offsets, byte[] opcodes, byte[] types, byte[] values) {
        this.scriptId = id;
        this.offsets = offsets;
        this.opcodes = opcodes;
        this.types = types;
        this.values = values;
    }

    /**
     * Resets the loop counter, resume target and call stack, but leaves regs[3] and the other
     * registers as they are.
     */
    public void start(int blockIndex) {
        this.regs[0] = blockIndex;
        this.pc = this.offsets[blockIndex]; //블럭의 시작주소부터 실행
        this.regs[1] = 0;
        this.regs[2] = -1;
        this.callDepth = 0;
    } // end start


    /**
     * Runs instructions until one has a negative opcode byte or pc leaves the current block; while
     * regs[3] is positive, a call only counts it down.
     */
    public void step() {
        if (this.regs[3] > 0) {

            this.regs[3]--;
            return;
        }
        running = true;

        while (running) {
            // The end of block regs[0] is the start of block regs[0]+1, hence the trailing entry
            // in offsets; with offsets {0, 12, 30}, block 1 finishes once pc reaches 30.
            finished = pc >= offsets[regs[0] + 1];
            if (finished) {
                return;  //끝냄.
            }
            execute(pc);
        }  // end while
    } // end step

    /*
     * pc2 위치부터 opcodes 값이 0 인 동안 오퍼랜드를 읽어서 operands, operandTypes, operandIndex 에 저장한다.
     * 타입 32: unsigned byte, 48: signed byte, 64: 16 bit, 80: 32 bit (big endian),
     * 그 외의 타입은 banks[type][value] 를 참조한다.
     * 다음 명령어의 위치를 돌려준다.
     */
    private int readOperands(int pc2) {

        // Reset here so operandCount counts only this instruction's operands.
        operandCount = 0; //초기화
        int pc = pc2;
        // A do-while, so every instruction reads at least one operand, even opcodes that use none.
        do {
            switch (types[pc]) {
                case 64: //16 bit
                    // Big-endian and sign-extended through the short cast: bytes 0xFF, 0xFE give
                    // -2, while 0x01, 0x2C give 300.
                    operands[operandCount] = (short) (((((int) values[pc]) & 0xff) << 8) + (values[pc + 1] & 0xff));
                    operandTypes[operandCount] = (short) types[pc];
                    pc += 2;
                    break;
                case 0x50: //32 bit
                    // Four bytes big-endian: 0x00, 0x01, 0x00, 0x00 gives 65536.
                    int i = (((int) values[pc] & 0xff)<<24)
                            + (((int) values[pc+1]&0xff)<<16)
                            + (((int) values[pc+2]&0xff)<<8)
                            + ((int) values[pc+3]&0xff);
                    operands[operandCount] = i;
                    operandTypes[operandCount] = (short) types[pc];
                    pc += 4;
                    break;
                // Masking turns the byte 0xC8 into 200 instead of -56.
                case 32://0-255 unsigned byte
                    operands[operandCount] = 0xff & (int) values[pc];
                    operandTypes[operandCount] = (short) types[pc];
                    pc++;
                    break;
                case 0x30://signed byte
                    operands[operandCount] = (int) values[pc];
                    operandTypes[operandCount] = (short) types[pc];
                    pc++;
                    break;
                default:
                    // Any other type byte is a bank number, so only 0, 1 and 2 work; the value
                    // byte is the index into that bank, and a value with bit 7 set becomes a
                    // negative index.
                    operands[operandCount] = this.banks[this.types[pc]][this.values[pc]];
                    operandTypes[operandCount] = (short) this.types[pc];
                    operandIndex[operandCount] = (short) this.values[pc];
                    pc++;
                    break;
            }
            operandCount++;
        } while (opcodes[pc] == 0x00);
        return pc;
    }

    private void execute(int position) {
        // The byte sign-extends, so 0x85 becomes -123, while its low 7 bits still select case 5.
        int op = (int) ((opcodes[position]));
        // pc is advanced before the switch, so branch cases overwrite it and S_CALL saves the
        // address of the following instruction.
        pc = readOperands(position);
        // A positive opcode lets step go on to the next instruction; a negative one stops the loop
        // after this instruction and leaves the rest of the block for the next step call.
        running = (op > 0 ? true : false);
        switch (op & 0x007f) {
            case 1: // S_RET_IF
                if (operandCount == 1 || operands[1] <= 0) {
                }
                break;
            case 2: // S_RET
                // Moving pc to the next block's start makes step's bound check report the block
                // finished.
                pc = this.offsets[this.regs[0] + 1];
                break;
            case 3: // S_CALL
                this.callDepth++;
                // Block 3, pc 0x120 and loop counter 2 pack to 0x01200203. The block index and
                // counter must fit in 8 bits, or they spill into the neighbouring fields.
                this.callStack[this.callDepth] = (this.regs[0] | (this.pc << 16) | this.regs[1] << 8);
                this.regs[0] = this.operands[0];
                // The callee is a block number, and its own end, offsets[operands[0]+1], now
                // bounds step.
                this.pc = this.offsets[this.operands[0]];
                this.regs[1] = 0;
                break;
            case 4: // S_RETURN
                if (this.callDepth > 0) {
                    this.regs[0] = this.callStack[this.callDepth] & 0xff;
                    this.pc = (this.callStack[this.callDepth] >> 16) & 0xffff;
                    // The operand is added to the saved return address, so 0 resumes right after
                    // the S_CALL and a positive value skips ahead that many positions.
                    this.pc += this.operands[0];
                    this.regs[1] = (this.callStack[this.callDepth] >> 8) & 0xff;

                    this.callDepth--;
                } else {
                    Log.log("pointQ <= 0");
                }
                break;
            case 5: // S_RESUME
                // start sets regs[2] back to -1, so a stored resume target is used only once.
                if (regs[2] < 0) {
                    start(this.operands[0]);
                } else {
                    start(regs[2]);
                }
                break;
            case 6: // S_LOOP
                // With S_LOOP 3, each S_LOOP_NEXT takes the counter to 2 (jump), then 1 (jump),
                // then 0 (fall through), so the body runs three times.
                regs[1] = operands[0];
                break;
            case 7: // S_LOOP_END
                regs[1] = 0;
                break;
            case 8: // S_LOOP_NEXT
                regs[1] -= 1;
                if (regs[1] > 0)
                {
                    // The target is relative to the block start, not to the current pc.
                    pc = this.offsets[this.regs[0]] + this.operands[0];
                }
                break;
            case 9: // S_ABS
            {
                // With one operand the result goes to vars[1]; with two, the second operand names
                // the destination slot.
                if(operandCount==1){
                    vars[1] = Math.abs(operands[0]);
                }else{
                    banks[operandTypes[1]][operandIndex[1]] = Math.abs(operands[0]);
                }
                break;
            }
            case 10: // S_ADD
            {
                // With exactly two operands the result goes to this opcode's fixed vars slot; with
                // a third, into the bank slot that operand referenced. The arithmetic, comparison
                // and bitwise cases below follow the same pattern.
                if (operandCount == 2) {
                    vars[2] = (operands[0] + operands[1]);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (operands[0] + operands[1]);
                }
                break;
            }
            case 11: // S_SUB
            {
                if (operandCount == 2) {
                    vars[3] = (operands[0] - operands[1]);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (operands[0] - operands[1]);
                }
                break;
            }
            case 12: // S_MUL
                if (operandCount == 2) {
                    vars[4] = (operands[0] * operands[1]);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (operands[0] * operands[1]);
                }
                break;
            case 13: // S_DIV
            {
                if (operandCount == 2) {
                    // Integer division truncates toward zero (7 / -2 is -3), and a zero divisor
                    // throws ArithmeticException out of step.
                    vars[5] = (operands[0] / operands[1]);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (operands[0] / operands[1]);
                }
                break;
            }
            case 14: // S_MOD
            {

                if (operandCount == 2) {
                    // Java's % takes the dividend's sign: -7 % 3 is -1.
                    vars[6] = (operands[0] % operands[1]);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (operands[0] % operands[1]);
                }
                break;
            }
            case 15: // S_EQUAL
                if (operandCount == 2) {
                    // Comparison results are 1 for true and 0 for false, which S_JUMP_LE and
                    // S_JUMP_GT can then test.
                    vars[7] = (operands[0] == operands[1] ? 1 : 0);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (operands[0] == operands[1] ? 1 : 0);
                }
                break;
            case 16: // S_LT
            {
                if (operandCount == 2) {
                    vars[8] = (operands[0] < operands[1] ? 1 : 0);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (operands[0] < operands[1] ? 1 : 0);
                }
                break;
            }
            case 17: // S_GT
            {
                if (operandCount == 2) {
                    vars[9] = (operands[0] > operands[1] ? 1 : 0);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (operands[0] > operands[1] ? 1 : 0);
                }
                break;
            }
            case 18: // S_LT_EQ
                if (operandCount == 2) {
                    vars[10] = (operands[0] <= operands[1] ? 1 : 0);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (operands[0] <= operands[1] ? 1 : 0);
                }
                break;
            case 19: // S_GT_EQ
            {
                if (operandCount == 2) {
                    vars[11] = operands[0] >= operands[1] ? 1 : 0;
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = operands[0] >= operands[1] ? 1 : 0;
                }
                break;
            }
            case 20: // S_BETWEEN
            {
                // Operand 0 is the value and operands 1 and 2 are inclusive bounds, so 5 between 1
                // and 5 gives 1.
                if (operandCount == 3)
                    vars[12] = operands[1] <= operands[0] && operands[0] <= operands[2] ? 1 : 0;
                else
                    banks[operandTypes[3]][operandIndex[3]] = (operands[1] <= operands[0] && operands[0] <= operands[2] ? 1 : 0);
                break;
            }
            case 21: // S_MIN
            {
                if (operandCount == 2)
                    vars[13] = Math.min(operands[0], operands[1]);
                else {
                    // The three-operand form takes a third input rather than a destination and
                    // still writes vars[13].
                    vars[13] = Math.min(Math.min(operands[0], operands[1]), operands[2]);
                }
                break;
            }
            case 22: // S_MAX
            {

                if (operandCount == 2)
                    vars[14] = Math.max(operands[0], operands[1]);
                else {
                    // As with S_MIN, three operands are three inputs, and the result always lands
                    // in vars[14].
                    vars[14] = Math.max(Math.max(operands[0], operands[1]), operands[2]);
                }
                break;
            }
            case 23: // S_AND
                if (operandCount == 2) {
                    vars[15] = (operands[0] & operands[1]);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = operands[0] & operands[1];
                }
                break;
            case 24: // S_OR
                if (operandCount == 2) {
                    vars[16] = (operands[0] | operands[1]);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = operands[0] | operands[1];
                }
                break;
            case 25: // S_XOR
                if (operandCount == 2) {
                    vars[17] = (operands[0] ^ operands[1]);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = operands[0] ^ operands[1];
                }
                break;
            case 26: // S_ANDNOT
                if (operandCount == 2) {
                    // Clears in operands[0] the bits set in operands[1]: 0b1101 with 0b0100 gives
                    // 0b1001.
                    vars[18] = operands[0] & ~operands[1];
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = operands[0] & ~operands[1];
                }
                break;
            case 27: // S_NOT
                if (operandCount == 1) {
                    vars[19] = ~operands[0];
                } else {
                    banks[operandTypes[1]][operandIndex[1]] = ~operands[0];
                }
                break;
            case 28: // S_SHL
                if (operandCount == 2) {
                    // Java uses only the low 5 bits of an int shift count, so a count of 33 shifts
                    // by 1.
                    vars[20] = operands[0] << operands[1];
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = operands[0] << operands[1];
                }
                break;
            case 29: // S_SAR
            {
                if (operandCount == 2) {
                    // An arithmetic shift keeps the sign: -8 >> 1 is -4.
                    vars[21] = operands[0] >> operands[1];
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (operands[0] >> operands[1]);
                }
                break;
            }
            case 30: // S_BIT
            {
                //operands[0] 에서 operands[1] 번째 4비트 값을 꺼낸다.
                if (operandCount == 2) {
                    // Shifting by operands[1] * 4 picks nibble number operands[1], counting from
                    // the low end: 0x1234 with index 1 gives 3.
                    vars[22] = ((((operands[0] >>> (operands[1] << 2)) & 0x000f)));
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = (((operands[0] >>> (operands[1] << 2)) & 0x000f));
                }
                break;
            }
            case 31: // S_RANDOM
            {
                if (operandCount == 2) {
                    vars[23] = GameScreen.randomInt(operands[0], operands[1]);
                } else {
                    banks[operandTypes[2]][operandIndex[2]] = GameScreen.randomInt(operands[0], operands[1]);
                }
                break;
            }
            case 32: // S_JUMP_LE
                // Taken when the condition is zero or negative, which is the 0 a comparison yields
                // for false; the target is relative to the block start.
                if (operands[0] <= 0) {
                    this.pc = this.offsets[this.regs[0]] + operands[1];

                }
                break;
            case 33: // S_JUMP_GT
            {
                if (operands[0] > 0) {
                    this.pc = this.offsets[this.regs[0]] + operands[1];
                }
                break;
            }
            case 34: { // S_SELECT
                // Operand 0 chooses: a positive value takes operands[1], otherwise operands[2].
                vars[25] = operands[0] > 0 ? operands[1] : operands[2];
            }
            break;
            case 35: // S_SETV
            {
                if (operandCount == 2) {
                    // With two operands, the first must be a bank reference and names the
                    // destination. With three, operands 0 and 1 give a bank number and an index as
                    // plain values, which allows computed addresses.
                    banks[operandTypes[0]][operandIndex[0]] = operands[1];
                } else {
                    banks[operands[0]][operands[1]] = operands[2];
                }
                break;
            }
            case 36: // S_GETV
            {
                if (operandCount == 2) {
                    System.out.println("S_getV 222 " );
                    // Reads banks[operands[0]][operands[1]] indirectly; the result goes to vars[0]
                    // or, with a third operand, into the slot it references.
                    vars[0] = banks[operands[0]][operands[1]];
                } else {
                    System.out.println("S_getV 11 ");
                    banks[operandTypes[2]][operandIndex[2]] = banks[operands[0]][operands[1]];
                }
                break;
            }
            case 37: // S_SETR
                vars[24] = operands[0];
                break;
            case 38: // S_IN_RANGE
            {
                if (operandCount == 2) {
                    // Two operands jump when operands[0] < vars[24]; three jump unless operands[0]
                    // < vars[24] <= operands[1]. With vars[24] = 5 and bounds 2 and 5, the value
                    // is in range, so there is no jump.
                    if (operands[0] < vars[24])
                        pc = this.offsets[this.regs[0]] + operands[1];
                } else {
                    if (!(operands[0] < vars[24] && operands[1] >= vars[24]))
                        pc = this.offsets[this.regs[0]] + operands[2];
                }
                break;
            }
            case 39: // S_JUMP
            {
                Log.logLong("iLine", operands[0]);
                pc = this.offsets[this.regs[0]] + operands[0];
                break;
            }
            case 40: // S_VSYNC
            {
                // step skips this many later calls, but only after the current step returns. That
                // needs a negative opcode byte here or the block's end; a positive S_VSYNC lets
                // the loop run on within the same step.
                this.regs[3] = operands[0];
                break;
            }
            case 42:
                // The fourth operand is optional; with exactly three, the last argument is -1.
                owner.stageScreen.startTimedMove(operands[0], operands[1], operands[2], operandCount == 3 ? -1 : operands[3]);
                break;
            case 44:
                owner.stageScreen.saveCamera();
                break;
            case 47:
                owner.stageScreen.openScenario(operands[0]);
                break;
            case 48:
                owner.stageScreen.handleChoice(operands[0]);
                break;
            case 49:
                owner.stageScreen.handleMenuAction(operands[0]);
                break;
            case 50:
                owner.stageScreen.startShow();
                break;
            case 51:
                owner.stageScreen.startHide();
                break;
            case 52:
                owner.stageScreen.enterStage(operands[0]);
                break;
            case 53:
                owner.stageScreen.moveCursorTo(operands[0]);
                break;
            case 54:
                owner.stageScreen.selectTile(operands[0], operands[1]);
                break;
            case 56:
                owner.stageScreen.markSceneReady();
                break;
            case 57:
                owner.stageScreen.enterTile(operands[0]);
                break;
            case 58:
                owner.stageScreen.applyReward(operands[0], operands[1]);
                break;
            case 59:
                // Ignores its operand, which is read only because every instruction has at least
                // one.
                GameMain.attack += 500;
                break;
            case 60:
                GameMain.defense += 500;
                break;
            case 61:
                owner.stageScreen.addMedal(operands[0]);
                break;
            case 62:
                owner.stageScreen.startAttack();
                break;

            case 63:
                owner.stageScreen.startSkill(operands[0], operands[1]);
                break;
            case 64:
                owner.stageScreen.spawnUnit(operands[0], operands[1]);
                break;
            case 65:
                owner.stageScreen.spawnAlly(operands[0], operands[1]);
                break;
            case 66:
                owner.stageScreen.setUnitStat(operands[0], operands[1]);
                break;
            case 67:
                owner.stageScreen.setActiveIndex(operands[0]);
                break;
            case 68:
                GameMain.isFlying=true;
                break;
            case 69:
            {
                Player2.activeSprite = BattleScreen.hurtAnim;
                Player2.activeSprite.frameIndex = 0;
                owner.stageScreen.openShop();
                break;
            }
            case 70:
                owner.openMenu();
                owner.stageScreen.setState(21);
                break;
            case 71:
                owner.stageScreen.openMenu();
                break;

            case 73:
                owner.stageScreen.endCurrentState();
                break;
            case 74:{
                Player2.activeSprite=BattleScreen.RESTORE;
                break;
            }
            case 75:
            {
                // Player2.direction takes the operand, but the sprite is chosen from
                // GameMain.hero.direction: 0 gives the down sprite, 1 up, 2 and 3 left, and any
                // other value keeps the up sprite set just before. Returning ends execute just as
                // break would.
                Player2.direction = operands[0];
                Player2.activeSprite = Player2.pickUpSprite();
                int mdir = GameMain.hero.direction;
                switch (mdir) {
                    case 0:
                        Player2.activeSprite = Player2.pickDownSprite();
                        return;
                    case 1:
                        Player2.activeSprite = Player2.pickUpSprite();
                        return;
                    case 2:
                    case 3:
                        Player2.activeSprite = Player2.pickLeftSprite();
                        return;
                    default:
                        return;
                }
            }
            case 76:
                owner.stageScreen.showTitle(operands[0], operands[1]);
                break;
            case 78:
                owner.stageScreen.setUnitType(operands[0]);
                break;
            case 79:
                owner.stageScreen.setUnitAt(operands[0]);
                break;
            case 80:
                owner.stageScreen.selectTarget(operands[0]);
                break;
            case 81:
                owner.stageScreen.startEnding();
                break;
            case 82:
                owner.stageScreen.startEffect(operands[0]);
                break;
            case 83:
                StageScreen ss = MainCanvas.stageScreen;
                // Passes the whole static operands buffer without a count, so the callee also sees
                // entries beyond operandCount left over from earlier instructions.
                ss.setPlayPath(
                        operands);
                break;
            case 84:
                // Passes the same shared buffer, without a count, as case 83.
                owner.stageScreen.setPathSteps(operands);
                break;
            case 85:
                owner.stageScreen.enterPage(operands[0], operands[1]);
                break;
            case 86:
                owner.stageScreen.addTrail(operands[0], operands[1]);
                break;
            case 87:
                owner.stageScreen.startTrail(operands[0]);
                break;
            case 88:
                owner.stageScreen.startWait(operands[0]);
                break;
            case 89:
                owner.openMenu();
                owner.stageScreen.setState(19);
                // Resets stateTick along with moving to state 19.
                owner.stageScreen.stateTick = 0;
                owner.stageScreen.blackActive = true;
                break;
            case 90:
                // Acts only while flying: it clears the flag and restarts the hurt animation from
                // frame 0.
                if (GameMain.isFlying) {
                    GameMain.isFlying = false;
                    Player2.activeSprite = BattleScreen.hurtAnim;
                    Player2.activeSprite.frameIndex = 0;
                }
                break;
            case 91: {

                // finishEvent runs before the archive fields are set and the board changes state.
                owner.finishEvent();
                ArchiveScreen.selectMode = operands[0];
                // flyUnlocked is set only when the mode is 1 and the owner has a save.
                if (ArchiveScreen.selectMode == 1 && owner.hasSave) GameMain.flyUnlocked = true;
                if (operandCount == 2) {
                    // The second operand is optional; without it, cursorIndex keeps its previous
                    // value.
                    ArchiveScreen.cursorIndex = operands[1];
                }
                owner.board.gotoState(98);
                break;
            }
            case 92: {

                owner.board.gotoState(5);
                break;
            }
            case 93:
                owner.stageScreen.startCounter(operands[0]);
                break;
            case 94:
                owner.stageScreen.startFadeAlt(operands[0]);
                break;
            case 95:
                // The tip is hidden only when PaymentClient.enabled is false.
                if(!PaymentClient.enabled)
                    Dialog.hideTip(0);
                break;
            case 96:{


                // Needs five operands: the frame rectangle as x, y, width and height, then the
                // info text index.
                ArchiveScreen.frameX=operands[0];
                ArchiveScreen.frameY=operands[1];
                ArchiveScreen.frameW=operands[2];
                ArchiveScreen.frameH=operands[3];
                ArchiveScreen.infoTextIndex=operands[4];
                owner.stageScreen.flushPending=true;
                owner.board.gotoState(98);
                owner.openMenu();

                break;
            }
            default:
                break;
        }
    }
}
