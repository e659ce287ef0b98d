package unnamed;

import java.io.DataInputStream;

public class ScriptRunner {

    public ScriptVm interpreter;
    MainCanvas owner;
    private boolean active = false; //스크립트를 interpreter 가 실행할 수 있도록 enable, disable 하기 위한 flag
    private int count;
    private int endPos;
    private short[] table;
    private byte[] opcodes;
    private byte[] types;
    private byte[] values;

    public ScriptRunner(MainCanvas owner) {
        this.owner = owner;
        interpreter = null;
    }

    private void createInterpreter() {
        interpreter = new ScriptVm(owner);
        interpreter.setData(count, table, opcodes, types, values);
    }

    /**
     * load must run first, because interpreter is null until then.
     */
    public void startScript(int blockIndex) {
        this.scriptId = blockIndex;
        interpreter.start(blockIndex);
    }

    private int scriptId = -1;

    public int getScriptId() {
        return this.scriptId;
    }

    public void enable() {
        active = true;
    } // end enable

    public void disable() {
        active = false;
    } // end disable

    public boolean isDone() {
        return interpreter.finished;
    }

    public void tick() {
        if (interpreter == null || !active)
            return;
        interpreter.step(); //step() 돌려본다.
        // finished stays true on later ticks until startScript moves pc, so meanwhile finishEvent
        // runs on every active tick.
        if (isDone()) {
            owner.finishEvent();
        }
    } // end tick

    /**
     * The stream holds an unsigned short block count, then count + 1 shorts of block start offsets
     * (the last is the total length), then the opcode, type and value bytes.
     */
    public void load(DataInputStream in) {
        try {
            // 이벤트 블록을 읽어들임
            count = in.readUnsignedShort();
            table = new short[count + 1];
            for (int i = 0; i <= count; i++)
                table[i] = in.readShort();
            endPos = table[count];
            // Has one extra opcode byte, because readOperands checks the opcode after the last
            // operand. The file carries it too, and it must be non-zero.
            opcodes = new byte[endPos + 1];
            types = new byte[endPos];
            values = new byte[endPos];
            in.readFully(opcodes);
            in.readFully(types);
            in.readFully(values);

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        createInterpreter();
        Log.log("script loaded!  ");
    } // end load
} // end class
