#!/usr/bin/env python3
"""Builds every game data file in src/main/resources from the text sources in data/.

Run from anywhere: python3 tools/gendata.py  (Python 3 standard library only).
The formats are the ones the game's readers expect (big-endian throughout):
image banks (type 0), the split banks "raw" and "map" (type 1), the data banks
npcdata/jqdata/seqdata (type 5), text tables, the script, the bitmap font and the sounds.
"""
import os, re, struct, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DATA = os.path.join(ROOT, 'data')
OUT = os.path.join(ROOT, 'src', 'main', 'resources')


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def lines(name):
    """Lines of a data file without comments (#...) and blank lines."""
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        for l in f:
            l = l.split('#', 1)[0].rstrip()
            if l.strip():
                yield l


# ---- tiny 3x5 pixel font: 5 rows of 3 bits (octal digits), for labels and the bitmap font ----
TINY = dict(zip('0123456789', '75557 26227 71747 71717 55711 74717 74757 71111 75757 75717'.split()))
TINY.update(zip('ABCDEFGHIJKLMNOPQRSTUVWXYZ', (
    '25755 65656 34443 65556 74647 74644 34553 55755 72227 11152 55655 44447 57755 '
    '75555 25552 65644 25563 65655 34216 72222 55557 55552 55775 55255 55222 71247').split()))
TINY.update({' ': '00000', '-': '00700', '+': '02720', '%': '51245', '/': '11244', ':': '02020',
             '.': '00002', ',': '00024', '!': '22202', '?': '71202', 'x': '05250', '(': '12221',
             ')': '42224', '=': '07070', '*': '05250', '_': '00007', "'": '22000', '|': '22222',
             '<': '12421', '>': '42124', '[': '64446', ']': '31113', '#': '57575', '"': '55000'})


def tiny_rows(ch):
    """The 3x5 bitmap of ch as 5 ints of 3 bits, or None."""
    g = TINY.get(ch.upper() if ch.isascii() else ch)
    return None if g is None else [int(c) for c in g]


# ---- PNG: 8-bit indexed colour, palette + tRNS, written with zlib/struct ----
def png(w, h, pix, pal):
    """pix: list of h rows of w palette indexes; pal: list of (r, g, b, a)."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\0' + bytes(r) for r in pix)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(bytes(c[:3]) for c in pal))
            + chunk(b'tRNS', bytes(c[3] for c in pal))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def rgb(hexstr):
    v = int(hexstr, 16)
    return (v >> 16, (v >> 8) & 255, v & 255)


def put_text(pix, x, y, text, ink):
    """Draws text in the 3x5 font into pix (clipped)."""
    h, w = len(pix), len(pix[0])
    for ch in text:
        rows = tiny_rows(ch) or tiny_rows('?')
        for r, bits in enumerate(rows):
            for c in range(3):
                if bits & (4 >> c) and 0 <= y + r < h and 0 <= x + c < w:
                    pix[y + r][x + c] = ink
        x += 4


def placeholder(w, h, colour, outline=False, label=None, cells=None, rows=None):
    """One colour with a 1-px border and a label when it fits; cells: a strip of characters in equal
    cells side by side; rows: a strip of words in equal rows one above the other."""
    c = rgb(colour)
    light = tuple(min(255, v + 90) for v in c) if sum(c) < 500 else tuple(v // 2 for v in c)
    pal = [(0, 0, 0, 0), c + (255,), light + (255,), (255, 255, 255, 255)]
    fill = 0 if outline else 1
    pix = [[fill] * w for _ in range(h)]
    if cells:
        cw = w // len(cells)
        for i, ch in enumerate(cells):
            put_text(pix, i * cw + (cw - 3) // 2, (h - 5) // 2, ch, 3)
        return png(w, h, pix, pal)
    if rows:
        rh = h // len(rows)
        for i, word in enumerate(rows):
            put_text(pix, (w - 4 * len(word)) // 2, i * rh + (rh - 5) // 2, word, 3)
        return png(w, h, pix, pal)
    for x in range(w):
        pix[0][x] = pix[h - 1][x] = 2
    for y in range(h):
        pix[y][0] = pix[y][w - 1] = 2
    if label is not None and w >= 4 * len(label) + 2 and h >= 8:
        put_text(pix, 2, 2, label, 3)
    return png(w, h, pix, pal)


# ---- containers ----
def body(records):
    """The type-0/type-5 body: u8 k=0 | u16 N | N x s32 offsets | data."""
    offs, pos = [], 0
    for r in records:
        offs.append(pos)
        pos += len(r)
    offs.append(pos)
    return struct.pack('>BH', 0, len(offs)) + b''.join(struct.pack('>i', o) for o in offs) + b''.join(records)


def image_bank(frames):
    return b'\0' + body(frames)


def data_bank(records):
    return b'\5' + body(records)


def split_bank(name, entries):
    """Type 1: /name holds the highest index; entry i is the file /name_iii."""
    write(name, struct.pack('>BH', 1, max(entries)) + body([]))
    for i, data in entries.items():
        write('%s_%03d' % (name, i), data)


def text_table(texts):
    """TextBox table: u16 count | u8 length (chars) per line | s32 bytes | UTF-8."""
    for t in texts:
        assert len(t) <= 255, t
    utf = ''.join(texts).encode('utf-8')
    return (struct.pack('>H', len(texts)) + bytes(len(t) for t in texts)
            + struct.pack('>i', len(utf)) + utf)


# ---- image banks and loose PNGs (data/images.txt) ----
def size(s):
    w, h = s.split('x')
    return int(w), int(h)


def build_images():
    banks, order = {}, []
    for l in lines('images.txt'):
        f = l.split()
        if f[0] == 'bank':
            w, h = size(f[3])
            cur = banks[f[1]] = [dict(w=w, h=h, colour=f[4]) for _ in range(int(f[2]))]
            order.append(f[1])
        elif f[0] == 'png':
            w, h = size(f[2])
            write(f[1], placeholder(w, h, f[3], 'o' in f[4:]))
        else:
            a, _, b = f[0].partition('-')
            spec, eq, label = l.partition('=')
            rest = spec.split()[2:]
            for i in range(int(a), int(b or a) + 1):
                fr = cur[i]
                if f[1] in ('digits', 'rows'):
                    fr['w'], fr['h'] = size(f[2])
                    text = ' '.join(f[3:])
                    if f[1] == 'digits':
                        fr['cells'] = text
                    else:
                        fr['rows'] = text.split(',')
                else:
                    fr['w'], fr['h'] = size(f[1])
                    fr['colour'] = next((x for x in rest if x != 'o'), fr['colour'])
                    fr['outline'] = 'o' in rest
                    if eq:
                        fr['label'] = label
    for n in range(35):
        name = 'npc%02d' % n
        if name not in banks:
            banks[name] = [dict(w=32, h=32, colour='4a4a4a') for _ in range(4)]
            order.append(name)
    for name in order:
        write(name, image_bank([placeholder(fr['w'], fr['h'], fr['colour'], fr.get('outline'), fr.get('label', str(i)),
                                            fr.get('cells'), fr.get('rows')) for i, fr in enumerate(banks[name])]))


# ---- raw bank: text tables from data/text/NNN.txt, the script from data/script.txt ----
def text_lines(path):
    with open(path, encoding='utf-8') as f:
        return [l.rstrip('\n') for l in f if l.strip()]


def all_texts():
    """{index: lines} of every data/text/NNN.txt."""
    d = os.path.join(DATA, 'text')
    return {int(n[:3]): text_lines(os.path.join(d, n)) for n in sorted(os.listdir(d)) if n.endswith('.txt')}


# Script commands by name: (opcode, yield after it)
COMMANDS = {'talk': (42, True), 'reward': (58, True), 'medal': (61, True), 'shop': (91, True),
            'stage': (52, False), 'end': (2, False)}


def operand(v):
    """(type, value bytes) of an integer operand: u8, s8, s16 or s32."""
    if 0 <= v <= 255:
        return 0x20, [v]
    if -128 <= v < 0:
        return 0x30, [v & 255]
    if -32768 <= v <= 32767:
        return 0x40, list(struct.pack('>h', v))
    return 0x50, list(struct.pack('>i', v))


def assemble():
    """data/script.txt -> the ScriptRunner stream (see the comment at the top of that file)."""
    nblocks, code, cur = 0, {}, None
    for l in lines('script.txt'):
        f = l.split()
        if f[0] == 'blocks':
            nblocks = int(f[1])
        elif f[0] == 'block':
            cur = code.setdefault(int(f[1]), [])
        else:
            if f[0] == 'op':
                op, yld, args = int(f[1].rstrip('!')), f[1].endswith('!'), f[2:]
            else:
                (op, yld), args = COMMANDS[f[0]], f[1:]
            args = [int(a) for a in args] or [0]        # every command has at least one operand
            ops, types, vals = [], [], []
            for a in args:
                t, v = operand(a)
                ops += [0] * len(v)
                types += [t] + [0] * (len(v) - 1)
                vals += v
            ops[0] = op | (0x80 if yld else 0)
            cur.append((ops, types, vals))
    starts, ops, types, vals = [], [], [], []
    for b in range(nblocks):
        starts.append(len(ops))
        for o, t, v in code.get(b, []):
            ops += o
            types += t
            vals += v
    starts.append(len(ops))
    return (struct.pack('>H', nblocks) + b''.join(struct.pack('>h', s) for s in starts)
            + bytes(ops + [0x80]) + bytes(types) + bytes(vals))


def build_raw(texts):
    entries = {i: text_table(t) for i, t in texts.items()}
    entries[1] = assemble()
    split_bank('raw', entries)


# ---- floors (data/maps.txt) -> map bank: ground L, block 35+L, object 70+L ----
CELLS = {'.': 0, '*': 0, 'B': 14, '^': 12, 'v': 13, 'U': 11, 'D': 10, 'y': 40, 'b': 41, 'r': 39,
         'Y': 3, 'L': 6, 'R': 9, 'p': 37, 'P': 36, 'a': 24, 'd': 22, 'm': 100, 'n': 102,
         'M': 101, 'N': 135, 'S': 146, 't': 20, 'e': 21, 'k': 34, 'f': 42}
GROUND = {'-': None, '#': 1, 'B': 4, 'U': 2, 'D': 3, '*': 5}     # tile0 frames; every other cell: 0 (floor)
TILE = 32


def build_maps():
    floors, cur = {}, None
    with open(os.path.join(DATA, 'maps.txt'), encoding='utf-8') as f:
        for l in f:
            l = l.rstrip('\n')
            if not l.strip() or l.startswith('#'):
                continue
            if l.startswith('floor '):
                cur = floors[int(l.split()[1])] = {'rows': [], 'on': {}}
            elif l.startswith('on '):
                _, c, e = l.split()
                cur['on'][c] = int(e)
            else:
                cur['rows'].append(l)
    entries = {}
    for L, fl in floors.items():
        rows = fl['rows']
        cols = len(rows[0])
        cells = [(r * cols + c, ch) for r, row in enumerate(rows) for c, ch in enumerate(row)]
        tiles = [(i, GROUND.get(ch, 0)) for i, ch in cells if GROUND.get(ch, 0) is not None]
        ground = struct.pack('>HHHi', 0, cols * TILE, len(rows) * TILE, 0)      # no objects
        ground += struct.pack('>HbBB', len(tiles), 0, TILE, TILE)               # sparse tiles
        ground += b''.join(struct.pack('>HHB', i, t, 0) for i, t in tiles) + b'\0'
        codes = [(i, CELLS[ch]) for i, ch in cells if ch in CELLS]
        block = struct.pack('>bHHH', 1, cols, len(rows), len(codes))
        block += b''.join(struct.pack('>HB', i, v) for i, v in codes)
        events = [(i, fl['on'][ch]) for i, ch in cells if ch in fl['on']]
        objects = struct.pack('>bHHH', 1, cols, len(rows), len(events))
        objects += b''.join(struct.pack('>HHB', i, v, 0) for i, v in events)
        entries[L], entries[35 + L], entries[70 + L] = ground, block, objects
        assert sum(1 for _, v in codes if v not in (0, 14)) <= 100
    split_bank('map', entries)


# ---- sprite groups and sequences (data/sprites.txt) ----
def group(source, frame, w, h, corner):
    if corner:
        return struct.pack('>BHHhhHBhh', 1, w, h, 0, 0, frame, source, 0, 0)
    return struct.pack('>BHHhhHBhh', 1, 0, 0, 0, 0, frame, source, -(w // 2), -h)


def build_sprites():
    banks, seqs, slots = {'npcdata': {}, 'jqdata': {}}, {}, []
    for l in lines('sprites.txt'):
        f = l.split()
        if f[0] == 'slots':
            slots = [int(x) for x in f[1:]]
        elif f[0] == 'seq':
            a, _, b = f[1].partition('-')
            for i in range(int(a), int(b or a) + 1):
                seqs[i] = [int(x) for x in f[2:]]
        else:
            a, b = (int(x) for x in f[1].split('-'))
            w, h = size(f[4])
            for g in range(a, b + 1):
                fr = f[3]
                fr = (g - a if fr == '+' else
                      max(range(len(slots)), key=lambda s: slots[s] if slots[s] <= g else -1) if fr == 'slot'
                      else int(fr))
                banks[f[0]][g] = group(int(f[2]), fr, w, h, 'corner' in f[5:])
    for name, groups in banks.items():
        write(name, data_bank([groups[g] for g in range(max(groups) + 1)]))
    write('seqdata', data_bank([struct.pack('>B', len(seqs[i])) + b''.join(struct.pack('>h', o) for o in seqs[i])
                                for i in range(max(seqs) + 1)]))


# ---- the bitmap font /font_.font: 12 px cells, a glyph for every character the texts use ----
CELL = 12


def glyph(ch):
    """(advance, 12 rows of 12-bit ints): ASCII and full-width forms from the 3x5 font at 2x, any
    other character a box with a pattern from its code (the game's texts are placeholders)."""
    o = ord(ch)
    if 0xff01 <= o <= 0xff5e:
        ch, wide = chr(o - 0xfee0), True
    else:
        ch, wide = {'。': '.', '、': ',', '×': 'x'}.get(ch, ch), o >= 0x2e80 or ch in '。、'
    rows = [0] * CELL
    t = tiny_rows(ch) if ch.isascii() else None
    if t is not None:
        for r, bits in enumerate(t):
            for c in range(3):
                if bits & (4 >> c):
                    for dy in (0, 1):
                        rows[1 + 2 * r + dy] |= 3 << (CELL - 2 - 2 * c - (3 if wide else 1))
        return (CELL if wide else 8), rows
    if ch == ' ':
        return 4, rows
    rows[0] = rows[CELL - 2] = 0b111111111110
    for r in range(1, CELL - 2):
        rows[r] = 0b100000000010
    for k in range(9):                                      # 3x3 dot pattern from the code
        if (o * 2654435761 >> (k + 7)) & 1:
            rows[3 + 2 * (k // 3)] |= 1 << (CELL - 4 - 2 * (k % 3))
    return CELL, rows


def java_strings():
    """Characters of every string literal in the Java sources (the code draws some in this font)."""
    chars = set()
    for d, _, fs in os.walk(os.path.join(ROOT, 'src', 'main', 'java')):
        for n in fs:
            if n.endswith('.java'):
                with open(os.path.join(d, n), encoding='utf-8') as f:
                    for lit in re.findall(r'"((?:[^"\\\n]|\\.)*)"', f.read()):
                        chars |= set(re.sub(r'\\u([0-9a-fA-F]{4})', lambda m: chr(int(m.group(1), 16)), lit))
    return chars


def leb(v):
    """Unsigned LEB128 (BitReader.readVarInt)."""
    out = b''
    while True:
        b, v = v & 127, v >> 7
        out += bytes([b | (0x80 if v else 0)])
        if not v:
            return out


def build_font(texts):
    chars = set(chr(c) for c in range(32, 127)) | java_strings()
    for t in texts.values():
        chars |= set(''.join(t))
    chars = sorted(c for c in chars if 32 <= ord(c) < 0xffff)
    glyphs = [glyph(c) for c in chars]
    n = len(chars)
    out = bytes([0, 0]) + leb(CELL) + bytes([CELL]) + leb(n)          # format, flags 0 (widths follow)
    out += bytes(w for w, _ in glyphs)
    out += b''.join(struct.pack('>H', ord(c)) for c in chars)
    out += b''.join(struct.pack('>H', r << 4) for _, rows in glyphs for r in rows)
    write('font_.font', out)


# ---- sounds: u8 format tag 1 (MIDI) + a one-note standard MIDI file ----
def midi(note):
    track = bytes([0, 0xc0, 0, 0, 0x90, note, 100, 96, 0x80, note, 0, 0, 0xff, 0x2f, 0])
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


def build_sounds():
    for n in range(14):
        write('sound%d.b' % n, b'\1' + midi(60 + n))
    write('intro.b', b'\1' + midi(72))


def main():
    texts = all_texts()
    build_images()
    build_raw(texts)
    build_maps()
    build_sprites()
    build_font(texts)
    build_sounds()


if __name__ == '__main__':
    main()
