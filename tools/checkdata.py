#!/usr/bin/env python3
"""Reads back everything tools/gendata.py wrote, the way the Java readers do, and checks it.

Each binary must parse to its last byte; map scripts must have exact statement lengths (the VM skips untaken
branches by them) and valid string/sprite indexes; every image the code names must exist and be large enough.
Prints the problems found and exits 1 if there are any.
"""
import os
import re
import struct
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(HERE, '..', 'src', 'main', 'resources')
JAVA = os.path.join(HERE, '..', 'src', 'main', 'java')
problems = []


def bad(msg):
    problems.append(msg)


def res(path):
    return os.path.join(RES, path.lstrip('/'))


class In:
    def __init__(self, data, name):
        self.d, self.p, self.name = data, 0, name

    def get(self, fmt):
        v = struct.unpack_from('>' + fmt, self.d, self.p)[0]
        self.p += struct.calcsize(fmt)
        return v

    def s8(self): return self.get('b')
    def u8(self): return self.get('B')
    def s16(self): return self.get('h')
    def u16(self): return self.get('H')
    def s32(self): return self.get('i')
    def s64(self): return self.get('q')
    def bool(self): return self.get('B') != 0

    def utf(self):
        n = self.u16()
        s = self.d[self.p:self.p + n].decode('utf-8')
        self.p += n
        return s

    def end(self):
        if self.p != len(self.d):
            bad('%s: %d bytes left over' % (self.name, len(self.d) - self.p))


def load(path):
    with open(res(path), 'rb') as f:
        return In(f.read(), path)


def png_size(path):
    try:
        with open(res(path), 'rb') as f:
            head = f.read(24)
    except IOError:
        return None
    if head[:8] != b'\x89PNG\r\n\x1a\n':
        bad('%s: not a PNG' % path)
        return None
    return struct.unpack('>II', head[16:24])


def need_image(path, w=1, h=1):
    size = png_size(path)
    if size is None:
        bad('missing image ' + path)
    elif size[0] < w or size[1] < h:
        bad('%s is %dx%d, needs %dx%d' % (path, size[0], size[1], w, h))


# ---------------------------------------------------------------- animations (Animation.java)

def read_animation(i, bank):
    seqs = []
    for _ in range(i.u8()):
        i.u8()
        seqs.append([i.u8() | i.u8() << 8 for _ in range(i.u8())])
        i.s16(), i.s16()
    image = i.utf()
    frames = []
    for _ in range(i.u8()):
        i.u8(), i.u8()
        frames.append([(i.u16(), i.u16(), i.u16(), i.u16()) for _ in range(i.u8())])
    if bank:
        i.bool()
    rects = [(i.s32(), i.s32(), i.s32(), i.s32()) for _ in range(i.s32())]
    if len(seqs) < 16:
        bad('%s: %d sequences, the engine plays up to 15' % (i.name, len(seqs)))
    for cells in seqs:
        if not cells or max(cells) >= len(frames):
            bad('%s: a sequence has no cells or names a missing frame' % i.name)
    for parts in frames:
        for part in parts:
            if part[0] >= len(rects):
                bad('%s: a part names a missing rect' % i.name)
    return image, len(frames)


def check_animations():
    i = load('/b2')
    bank = {}
    for n in range(127):
        size = i.s16()
        if size:
            start = i.p
            image, nframes = read_animation(i, True)
            if i.p - start != size:
                bad('/b2 entry %d: size %d, record %d' % (n, size, i.p - start))
            need_image('/ani' + image)
            bank[n] = nframes
    i.end()
    for name in os.listdir(res('/ani')):
        if name.endswith('.bin'):
            a = load('/ani/' + name)
            image, _ = read_animation(a, False)
            a.end()
            need_image('/ani' + image + '.png')
    return bank


# ---------------------------------------------------------------- /b0 (TileMap.loadFromResource, MapLayer.readFrom)

def check_tilemaps():
    i = load('/b0')
    lengths = [i.s16() for _ in range(i.s8())]
    for n, length in enumerate(lengths):
        start = i.p
        i.s8(), i.s32()
        tw, th, cols, rows = i.s8(), i.s8(), i.s8(), i.s8()
        for _ in range(i.s16()):
            kind, image, compressed = i.s8(), i.utf(), i.bool()
            if compressed:
                i.s16()
            if kind in (0, 1):
                for _ in range(4 + (6 if kind == 0 else 2)):
                    i.s16()
                need_image(image)
            elif kind == 3:
                i.p += cols * rows
            else:
                bad('/b0: tilemap %d uses a tile layer' % n)
        if i.p - start != length:
            bad('/b0: tilemap %d length %d, record %d' % (n, length, i.p - start))
    i.end()
    return len(lengths)


# ---------------------------------------------------------------- /b1 maps and the script VM (GameMap)

ARGS = {0: 2, 1: 4, 2: 6, 3: 8, 5: 2, 6: 2, 7: 8, 8: 4, 9: 4, 10: 6, 11: 6, 12: 6, 13: 6, 14: 6, 15: 6, 16: 8, 17: 8,
        18: 4, 19: 8, 20: 8, 21: 2, 22: 4, 23: 4, 24: 4, 25: 8, 26: 8, 27: 4, 28: 4, 29: 18, 30: 4, 31: 2, 32: 2,
        33: 2, 34: 2, 35: 2, 36: 2, 37: 10, 38: 4, 39: 0, 40: 4, 41: 4, 42: 6, 43: 2, 46: 2, 47: 2, 48: 0, 50: 2,
        51: 4, 52: 2, 53: 4, 54: 4, 55: 2, 56: 2, 57: 6, 58: 6, 59: 6, 60: 6, 61: 4, 62: 4, 63: 32, 64: 0, 65: 4,
        66: 4, 67: 4, 68: 2, 69: 2, 70: 4, 71: 0, 72: 2, 74: 4, 75: 6, 77: 4, 78: 2, 79: 10, 80: 6, 82: 4, 84: 2,
        85: 2, 86: 2, 88: 1, 89: 2, 90: 0, 91: 2, 92: 2}
# literal string operands by opcode: positions (in shorts after the opcode) of [type, index] pairs naming strings
STRING_ARGS = {26: (0, 6), 27: (2,), 28: (2,), 37: (6, 8), 38: (2,), 41: (2,), 43: (0,), 46: (0,), 47: (0,),
               63: (24, 26), 67: (0,), 79: (0, 2, 4)}
SPRITE_ARGS = {5: 0, 6: 0, 7: 0, 8: 0, 10: 0, 12: 0, 14: 0, 16: 0, 17: 0, 18: 0, 21: 0}


class Script:
    def __init__(self, code, where, nstrings, nsprites, ntracks, stages):
        self.c, self.p, self.where = code, 0, where
        self.nstrings, self.nsprites, self.ntracks, self.stages = nstrings, nsprites, ntracks, stages

    def next(self):
        v = self.c[self.p]
        self.p += 1
        return v

    def cond(self):
        kind = self.next()
        if kind == 0:
            self.p += 5
        else:
            for _ in range(self.next()):
                self.cond()

    def stmt(self):
        length, opcode = self.next(), self.next()
        start = self.p
        if opcode == 4:
            self.next()
            self.cond()
            for _ in range(2):
                self.next()
                for _ in range(self.next()):
                    self.stmt()
        elif opcode in ARGS:
            args = self.c[self.p:self.p + ARGS[opcode]]
            self.p += ARGS[opcode]
            for k in STRING_ARGS.get(opcode, ()):
                if args[k] != 0 or not 0 <= args[k + 1] < self.nstrings:
                    bad('%s: op %d names string %r' % (self.where, opcode, args[k:k + 2]))
            if opcode in SPRITE_ARGS and not 0 <= args[1] < self.nsprites:
                bad('%s: op %d names sprite %d' % (self.where, opcode, args[1]))
            if opcode == 24 and not 0 <= args[1] < self.ntracks:
                bad('%s: op 24 runs a missing track' % self.where)
            if opcode == 25 and args[1] not in self.stages:
                bad('%s: op 25 warps to a missing stage %d' % (self.where, args[1]))
        else:
            bad('%s: opcode %d is not handled by execOp' % (self.where, opcode))
        if length != 2 * (1 + self.p - start):
            bad('%s: op %d has length %d, its args take %d' % (self.where, opcode, length, 2 * (1 + self.p - start)))

    def block(self, with_condition):
        if with_condition:
            self.cond()
        for _ in range(self.next()):
            self.stmt()
        if self.p != len(self.c):
            bad('%s: %d shorts left after the script' % (self.where, len(self.c) - self.p))


STAGES = []


def check_maps(bank, ntilemaps):
    i = load('/b1')
    lengths = [i.s16() for _ in range(i.s8())]
    stages = set(range(len(lengths)))
    for n, length in enumerate(lengths):
        start = i.p
        title = i.utf()
        ntracks = i.s16()
        tracks = [[[i.s16() for _ in range(i.s16())] for _ in range(i.s8())] for _ in range(ntracks)]
        times = [[i.s16() for _ in range(i.s16())] for _ in range(ntracks)]
        masks = [i.s64() for _ in range(i.s8())]
        if len(masks) < 2:
            bad('/b1 stage %d: assetIds needs 2 longs' % n)
        triggers = []
        for _ in range(i.s16()):
            types = [i.s8() for _ in range(i.s8())]
            triggers.append((types, [i.s16() for _ in range(i.s16())]))
        split = [i.s8() for _ in range(i.s8())]
        map_id = i.s16()
        strings = [i.utf() for _ in range(i.s16())]
        sprites = []
        for _ in range(i.s16()):
            sprites.append((i.s16(), i.s16(), i.s16(), i.s16(), i.s8(), i.s16(), i.bool(), i.s16()))
        if i.p - start != length:
            bad('/b1: stage %d length %d, record %d' % (n, length, i.p - start))
        STAGES.append({'title': title, 'tracks': tracks, 'times': times, 'triggers': triggers,
                       'strings': strings, 'sprites': sprites})
        where = '/b1 stage %d %s' % (n, title)
        if not 0 <= map_id < ntilemaps or len(split) < 3:
            bad(where + ': bad tilemap id or layer split')
        if not any(s[7] == 0 for s in sprites):
            bad(where + ': no sprite for hero 0')
        for s in sprites:
            if s[0] not in bank or not (masks[s[0] // 64] >> (s[0] % 64)) & 1:
                bad(where + ': sprite animation %d is not loaded' % s[0])
        for t, (types, code) in enumerate(triggers):
            Script(code, '%s trigger %d' % (where, t), len(strings), len(sprites), ntracks, stages).block(True)
        for t, rows in enumerate(tracks):
            for row in rows:
                if not 0 <= row[0] < len(sprites) or (len(row) - 1) % 5 or row[1] != 0:
                    bad(where + ': bad track row')
            events = sum(1 for row in rows for k in range(1, len(row), 5) if row[k + 4] >= 0)
            if times[t][0] != events:
                bad(where + ': track %d has %d events and %d statements' % (t, events, times[t][0]))
            Script(times[t], '%s track %d' % (where, t), len(strings), len(sprites), ntracks, stages).block(False)
    i.end()
    return len(lengths)


# ---------------------------------------------------------------- /b3 CharacterData sets, /b4, /b5, /EnemyTeam.bin

# minimum (extra strings, tail, rows, flags, shorts, byte rows, bytes) per (set, layout), from fillCharacter
MINIMUM = {(0, 0): (0, 3, 0, 0, 10, 1, 11), (1, 0): (0, 2, 0, 4, 5, 0, 4), (1, 1): (0, 2, 0, 0, 2, 0, 1),
           (1, 2): (0, 2, 0, 1, 4, 0, 0), (1, 3): (0, 2, 0, 0, 3, 0, 1), (1, 4): (0, 1, 0, 6, 2, 0, 1),
           (1, 5): (1, 1, 0, 1, 2, 0, 0), (2, 0): (2, 9, 0, 5, 5, 0, 18), (2, 1): (2, 6, 0, 6, 7, 0, 12),
           (2, 2): (2, 2, 2, 0, 9, 0, 6)}


def check_sets():
    i = load('/b3')
    sets = []
    for set_no in range(3):
        entries = []
        for n in range(i.s16()):
            extra = [i.utf() for _ in range(i.s8())]
            name, _ = i.utf(), i.utf()
            tail = [i.s8() for _ in range(i.s8())]
            rows = [[i.s16() for _ in range(i.s8())] for _ in range(i.s8())]
            ident = i.s16()
            flags = [i.bool() for _ in range(i.s8())]
            shorts = [i.s16() for _ in range(i.s8())]
            layout = i.s8()
            byte_rows = [[i.s8() for _ in range(i.s8())] for _ in range(i.s8())]
            bytes_ = [i.s8() for _ in range(i.s8())]
            [i.s32() for _ in range(i.s8())]
            counts = (len(extra), len(tail), len(rows), len(flags), len(shorts), len(byte_rows), len(bytes_))
            low = MINIMUM.get((set_no, layout))
            if ident != n or low is None or any(c < m for c, m in zip(counts, low)):
                bad('/b3 set %d entry %d (%s): id %d, layout %d, counts %s' % (set_no, n, name, ident, layout, counts))
            entries.append((name, layout, tail, bytes_))
        sets.append(entries)
    i.end()
    return sets


def read_unit(i):
    name = i.utf()
    i.utf()
    kind = i.s16()
    i.s16()
    stats = [i.s32() for _ in range(6)]
    for _ in range(15):
        i.s16()
    i.s16(), i.u16()
    figure = i.utf()
    i.s16(), i.utf(), i.s16(), i.s16(), i.s16(), i.s16()
    skills = [i.s16() for _ in range(i.s16())]
    if not os.path.exists(res('/ani/%s.bin' % figure)):
        bad('battle figure /ani/%s.bin is missing' % figure)
    if stats[5] <= 0:
        bad('unit %s has no HP' % name)
    return name, kind, skills


def check_units(sets):
    i = load('/b4')
    for n in range(i.s16()):
        name, kind, skills = read_unit(i)
        if kind != n or any(not 0 <= s < len(sets[2]) for s in skills):
            bad('/b4 hero %d (%s): kind %d, skills %s' % (n, name, kind, skills))
        for _ in range(12):
            i.s16()
        [i.s16() for _ in range(i.s16())]
        [i.s16() for _ in range(i.s16())]
        i.utf()
    i.s16()
    members = [i.s16() for _ in range(i.s16())]
    i.s16()
    for _ in range(4):
        skip = i.s16()
        i.p += 2 * skip
    if members != [0]:
        bad('/b4: the starting party should be hero 0')
    i.end()
    i = load('/b5')
    types = i.s16()
    for n in range(types):
        name, kind, skills = read_unit(i)
        i.s16(), i.s16()
        lists = [[i.s16() for _ in range(i.s16())] for _ in range(5)]
        i.s16(), i.s16(), i.s16()
        if (len(lists[1]) < len(lists[0]) or len(lists[3]) < len(lists[2]) or len(skills) < len(lists[4])
                or any(not 0 <= d < len(sets[1]) for d in lists[0])
                or any(not 0 <= d < len(sets[0]) for d in lists[2])):
            bad('/b5 enemy %d (%s): drop or skill lists do not match' % (n, name))
    i.end()
    offsets = [2, 8, 16, 26, 36]
    i = load('/EnemyTeam.bin')
    i.s16()
    team = 0
    while i.p < len(i.d):
        if i.p != offsets[team]:
            bad('/EnemyTeam.bin: team %d at %d, CharacterData.teamOffsets says %d' % (team, i.p, offsets[team]))
        i.s16()
        members = [i.s16() for _ in range(i.s16())]
        if not 1 <= len(members) <= 5 or any(not 0 <= m < types for m in members):
            bad('/EnemyTeam.bin: team %d members %s' % (team, members))
        team += 1
    i.end()


# ---------------------------------------------------------------- images named by the code

MIN_SIZE = {'/ui/h1.png': (82, 27), '/ui/h14.png': (54, 17), '/ui/yezi.png': (62, 12), '/ui/cover_zi.png': (1, 11),
            '/ui/h26.png': (1, 8), '/ui/h27.png': (1, 8), '/ui/chengjiu.png': (10, 1), '/ui/shuxing.png': (1, 8),
            '/ui/h40.png': (1, 2), '/ui/jiantou.png': (2, 1), '/ui/shuzi.png': (239, 19),
            '/ui/zhandoushuzi.png': (257, 14), '/ui/XUI_shuzi3.png': (113, 7), '/ui/shopnum.png': (131, 10),
            '/ui/h10.png': (1, 7), '/ui/h11.png': (1, 9), '/ui/h60.png': (1, 3), '/ui/h19.png': (4, 1),
            '/ui/iconpictureArt2.png': (112, 64), '/ui/iconpictureArt.png': (112, 64), '/ui/h12.png': (1, 3),
            '/ui/h13.png': (1, 3), '/ui/zhuangbei.png': (4, 1), '/ui/name.png': (3, 1), '/ui/h51.png': (1, 4),
            '/ui/h52.png': (1, 4), '/ui/h54.png': (40, 1), '/ui/h55.png': (40, 1)}


def check_images(sets):
    names = set()
    for f in os.listdir(JAVA):
        if f.endswith('.java'):
            names.update(re.findall(r'"(/[^"]+\.png)"', open(os.path.join(JAVA, f), encoding='utf-8').read()))
    names.update('/logo%d.png' % k for k in range(6))
    names.add('/ui/h107.png')
    for name in sorted(names):
        need_image(name, *MIN_SIZE.get(name, (1, 1)))
    need_image('/ui/h39.png', *png_size('/ui/h3.png'))
    icons = [(e[2][0] + 1) * 16 for e in sets[0]], [(e[2][1] + 1) * 16 for e in sets[0]]
    need_image('/ui/arms.png', max(icons[0]), max(icons[1]))
    need_image('/ui/xianyao.png', max((e[2][1] + 1) * 16 for e in sets[1] if e[1] == 0), 16)
    for n in (1, 2, 3):
        with open(res('/sound%d.mid' % n), 'rb') as f:
            if f.read(4) != b'MThd':
                bad('/sound%d.mid is not a MIDI file' % n)

# ---------------------------------------------------------------- play-through: a model of GameMap's script VM

class Game:
    """Runs the map scripts the way GameMap.triggerEvent/runCodeBlock/func4/execOp do, with scripted answers."""
    def __init__(self, answers, fights):
        self.vars, self.money, self.items, self.gear, self.party = [0] * 100, 0, {}, {}, [0]
        self.answers, self.fights, self.log, self.title_screen = list(answers), list(fights), [], False
        self.pending = None
        self.enter(0, 160, 280)

    def enter(self, stage, x, y):
        self.stage, self.map, self.x, self.y, self.pending = stage, STAGES[stage], x, y, None
        self.log.append('map %d %s' % (stage, self.map['title']))
        for kind in (0, 1):
            self.event(kind)

    def event(self, kind):
        for types, code in self.map['triggers']:
            if kind in types and not self.title_screen:
                self.code, self.pos, self.idle = code, 0, False
                if self.cond():
                    for _ in range(self.next()):
                        if self.idle:
                            break
                        self.next()
                        self.op(self.next())
        if self.pending and not self.title_screen:
            self.enter(*self.pending)

    def walk(self, x, y, fire=False):
        self.x, self.y = x, y
        self.event(3)
        if fire:
            self.event(8)

    def next(self):
        v = self.code[self.pos]
        self.pos += 1
        return v

    def value(self):
        kind, data = self.next(), self.next()
        return self.vars[data] if kind == 2 else data

    def text(self):
        return self.map['strings'][self.value()]

    def cond(self):
        kind = self.next()
        if kind == 0:
            a, c, b = self.value(), self.next(), self.value()
            return [a == b, a != b, a < b, a > b, a <= b, a >= b][c]
        results = [self.cond() for _ in range(self.next())]
        return all(results) if kind == 1 else any(results)

    def block(self, run):
        self.next()
        for _ in range(self.next()):
            length = self.next()
            if run:
                self.op(self.next())
            else:
                self.pos += length >> 1

    def op(self, code):
        start, v, say = self.pos, self.vars, self.log.append
        if code == 1:
            self.next()
            var = self.next()
            v[var] = self.value()
        elif code == 4:
            self.next()
            ok = self.cond()
            self.block(ok)
            self.block(not ok)
        elif code == 8:
            say('sprite %d action %d' % (self.value(), self.value()))
        elif code == 10:
            sprite, self.x, self.y = self.value(), self.value(), self.value()
        elif code == 11:
            self.next()
            v[self.next()] = self.x
            self.next()
            v[self.next()] = self.y
            self.value()
        elif code == 24:
            track = self.value()
            self.value()
            saved = self.code, self.pos
            self.code, self.pos = self.map['times'][track], 1
            for _ in range(self.code[0]):
                self.next()
                self.op(self.next())
            self.code, self.pos = saved
            say('cut-scene %d' % track)
        elif code == 25:
            self.pending = (self.value(), self.value(), self.value())
            self.value()
            say('warp %s' % (self.pending,))
        elif code == 26:
            speaker, sprite, frame, text = self.text(), self.value(), self.value(), self.text()
            say('%s: %s' % (speaker, text))
        elif code == 27:
            self.value()
            say('toast ' + self.text())
        elif code in (28, 46, 47):
            if code == 28:
                self.value()
            say('notice ' + self.text())
        elif code == 37:
            self.next()
            var = self.next()
            self.pos += 2
            self.value()
            title, options = self.text(), self.text()
            v[var] = self.answers.pop(0)
            say('%s chooses %s' % (title, options.split('|')[v[var]]))
        elif code == 38:
            self.next()
            var = self.next()
            question = self.text()
            v[var] = self.answers.pop(0)
            say('%s %s' % (question, 'yes' if v[var] else 'no'))
        elif code == 41:
            chapter = self.value()
            say('chapter %d: %s' % (chapter, self.text()))
        elif code == 50:
            self.value()
            say('ending')
            self.title_screen = True
        elif code == 55:
            self.next()
            v[self.next()] = self.money
        elif code in (56, 89):
            self.money += self.value()
            if code == 89:
                v[12] += 1
        elif code == 60:
            kind, ident, n = self.value(), self.value(), self.value()
            bag = self.items if kind == 0 else self.gear
            bag[ident] = bag.get(ident, 0) + n
        elif code == 61:
            say('hero %d exp +%d' % (self.value(), self.value()))
        elif code == 63:
            self.pos += 2
            team = self.value()
            self.pos += 2 + 18
            message, title = self.text(), self.text()
            self.pos += 4
            result = self.fights.pop(0)
            say('fight team %d (%s): %s' % (team, title, result))
            if result == 'win':
                self.money += 160 if team == 1 else 50
                self.items[1] = self.items.get(1, 0) + 2
            elif result == 'lose':
                self.title_screen = True
                self.idle = True
        elif code == 68:
            self.party.append(self.value())
        elif code == 79:
            speaker, text, truth, required, seen = self.text(), self.text(), self.text(), self.value(), self.value()
            if v[seen] == 0:
                v[seen] += 1
                v[12] += 1
            say('%s: %s (真心话: %s)' % (speaker, text, truth))
        elif code == 84:
            v[self.value()] += 1
        elif code == 88:
            self.next()
            say('arson timer')
        elif code in (90, 72):
            if code == 72:
                self.value()
            say('opcode %d' % code)
        else:
            self.pos += ARGS[code]
        if code not in (4, 24) and self.pos - start != ARGS[code]:
            bad('play-through: op %d took %d shorts' % (code, self.pos - start))


def expect(ok, what):
    if not ok:
        bad('play-through: ' + what)


def play():
    g = Game([1, 1, 1, 1, 1, 1, 1], ['flee', 'win'])
    expect(g.log[1].startswith('chapter 1') and g.party == [0, 1] and g.vars[30] == 1 and g.gear.get(0) == 1 and g.gear.get(2) == 1, 'new game')
    g.walk(160, 160, fire=True)                      # elder: 任务 (answers: 1 = second option / yes)
    expect(g.vars[82] == 1 and g.items[0] == 2, 'quest taken')
    g.walk(64, 214, fire=True)                       # smith: 赌一把 (1)
    g.walk(160, 10)                                  # north gate -> hill, cut-scene
    expect(g.stage == 1 and g.vars[34] == 1 and 'cut-scene 0' in g.log, 'hill and cut-scene')
    g.walk(160, 10)
    expect(g.stage == 1 and (g.x, g.y) == (160, 48), 'bandit blocks the north gate')
    g.walk(160, 90, fire=True)                       # yes, flee
    expect(g.vars[33] == 0, 'fleeing keeps the bandit')
    g.walk(160, 90, fire=True)                       # yes, win
    expect(g.vars[33] == 1, 'winning opens the gate')
    g.walk(160, 10)
    expect(g.stage == 12 and 'arson timer' in g.log, 'granary and arson timer')
    for k, (x, y) in enumerate([(60, 90), (160, 70), (260, 90), (60, 200), (160, 180), (260, 200)]):
        g.walk(x, y + 10, fire=True)
    expect(g.vars[7] == 6 and g.vars[82] == 2 and g.stage == 0, 'arson done, back in the village')
    g.walk(160, 160, fire=True)                      # elder: 任务 (1), end the journey (1)
    expect(g.title_screen and 'ending' in g.log and g.vars[37] == 1, 'reward and ending')
    g4 = Game([1, 1], ['win'])
    g4.walk(160, 160, fire=True)
    g4.walk(160, 10)
    g4.walk(160, 90, fire=True)
    g4.walk(160, 10)
    g4.walk(60, 100, fire=True)
    g4.walk(160, 80, fire=True)
    expect(g4.vars[7] == 2, 'two haystacks lit')
    g4.enter(12, 93, 310)                            # the arson failed: GameMap.drawTimer warps to stage 12
    expect(g4.vars[7] == 0 and g4.vars[50] == 0 and g4.log.count('arson timer') == 2, 'arson restarts')
    g2 = Game([2, 1], ['lose'])
    g2.walk(160, 160, fire=True)
    expect(g2.title_screen, 'losing the sparring ends the game')
    g3 = Game([0, 1, 0, 0], [])
    g3.walk(160, 160, fire=True)
    g3.walk(160, 160, fire=True)
    expect(sum(1 for line in g3.log if line.startswith('notice')) == 2 and
           any('改日' in line for line in g3.log), 'the yes/no answer changes what follows')
    return g.log


def main():
    bank = check_animations()
    ntilemaps = check_tilemaps()
    nstages = check_maps(bank, ntilemaps)
    sets = check_sets()
    check_units(sets)
    check_images(sets)
    log = play()
    if '-v' in sys.argv:
        print('\n'.join(log))
    if nstages < 13:
        bad('/b1 needs stage 12 (the arson failure warps there)')
    for p in problems:
        print(p)
    print('%d problems; %d stages, %d tilemaps, %d animations, sets of %d/%d/%d' %
          (len(problems), nstages, ntilemaps, len(bank), len(sets[0]), len(sets[1]), len(sets[2])))
    sys.exit(1 if problems else 0)


if __name__ == '__main__':
    main()
