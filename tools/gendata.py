#!/usr/bin/env python3
"""Writes the game's data into src/main/resources (run: python3 tools/gendata.py).

What the data holds: three maps and a short quest that reaches every job of the game.
- /b1 stages: 0 青石村 (village, new game starts here), 1 后山 (hill), 12 山贼粮仓 (bandits' granary; the arson
  failure warp(12,93,310) lands at its entrance), 2..11 empty stages that send the player back to the village.
  /b0 holds one 20x20-tile (320x320 px) tilemap per map: a floor picture (/b_1.png, /b_2.png, /b_3.png) and a cell layer.
- Party: 白宸 (hero 0) leads; 小离 (hero 1) joins on the first visit to the village and follows him. /b4 also holds
  柳芸 and 虢修堂 (heroes 2, 3; they never join). 白宸 knows 破军斩 (attack skill 0) and learns 金刚护体 (support skill 1)
  on the level-up GameState.levelSkills names; 小离 knows both, so the skill tab can use a support skill at once.
- Items (/b3): equipment 0 白铁剑 (weapon), 1 皓灵 (forged weapon), 2 布衣 (clothes), 3 皓灵霆炀 (clothes; 1+3 = set E);
  items 0 金创药 (heals 80 HP), 1 仙晶石 (forging material),
  2 遁地符 (escape talisman: the battle ring's bottom choice sells it, using it flees the fight); skills 0 破军斩, 1 金刚护体.
- Enemies (/b5, /EnemyTeam.bin): type 0 山贼 (bandit; drops 仙晶石 always, 皓灵霆炀 half the time), type 1 武师
  (sparring master, far too strong). Team 0 = one 武师, team 1 = two 山贼.
How a player reaches each part:
- New game: chapter card 1 (op 41), then the village: dialogue with portraits (小离, 白宸), 小离 joins, a toast, a
  notice; the party gets 白铁剑, 布衣, gold ("得到金钱" toast). Arrows walk, the right soft key opens the menu.
- 村长 虢石父 (elder, middle of the village; fire next to him): an insight line (真心话, op 79), then a menu
  闲聊|任务|比武|告辞. 闲聊 asks yes/no: yes scrolls the village story, no gives one line. 任务 gives the quest
  救人放火 (quest tab, vars[82] 0 → 1) and 2 金创药. 比武 (after a yes) fights team 0 (strong: lose = game over and
  back to the title, or flee).
- 铁匠 季政权 (smith, west of the village): insight line, then 锻造 (opcode 90: the forge tab) | 赌一把 (opcode 72,
  gamble table 0, 400 gold a stake) | 算了 | 偷窃 (register 26 = GameMap.canStartGame: unlocked 妙手空空 steals
  a 仙晶石; locked, the SMS prompt, which stays unpaid).
- The north gate of the village (top, middle) leads to the hill; the hill's south gate leads back. It rains on the hill.
  The first visit plays a cut-scene: a villager runs along a track, talks and runs off (letterbox).
- The bandit (hill, north) asks "动手吗？": yes = a fight with team 1 (shake first). Win: gold, exp (level-ups, 白宸
  learns 金刚护体), drops; the bandit leaves and the north gate opens. Flee: the bandit mocks you and stays.
  Lose: game over, back to the title.
- The hill's north gate leads to the granary (needs the bandit beaten). With the quest taken the arson timer starts:
  light the six haystacks (fire next to each) before the timer runs out. Failure: warp back to the entrance, try again.
  Success: smoke, a red flash, a notice, quest done (vars[82] = 2), and a yes/no to return to the village.
  The granary's exit (bottom-left corner) leads back to the hill, except while the arson timer runs.
- Back at the elder, 任务: reward (gold toast, exp), then "就此结束这段旅程吗？": yes plays the ending and returns to the title.
- Forging (锻造 tab, confirm on a slot opens the recipe screen): 白铁剑 + 仙晶石 (dropped by the bandits) make 皓灵
  (GameState.recipes row {0,1,1}, recipeIds {1}); wearing 皓灵 and 皓灵霆炀 together is set E (GameState.equipSets[4]).
  Selling: any item or equipment from the item tab. Music: /sound1.mid map and intro, /sound2.mid battle,
  /sound3.mid level-up. tools/README-data.md lists the ids, variables and the GameState tables this data assumes.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


class Out:
    """Big-endian writer with the java.io.DataOutputStream encodings."""
    def __init__(self):
        self.b = bytearray()

    def put(self, fmt, vals):
        for v in vals:
            self.b += struct.pack('>' + fmt, v)
        return self

    def s8(self, *v): return self.put('b', v)
    def u8(self, *v): return self.put('B', v)
    def s16(self, *v): return self.put('h', v)
    def u16(self, *v): return self.put('H', v)
    def s32(self, *v): return self.put('i', v)
    def s64(self, *v): return self.put('q', v)
    def bool(self, *v): return self.put('?', v)

    def utf(self, *v):
        for s in v:
            data = s.encode('utf-8')
            self.u16(len(data))
            self.b += data
        return self


def write(path, data):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(bytes(data))


# ---------------------------------------------------------------- PNG placeholders (palette PNGs)

def png(path, w, h, colours, pixel=None):
    """colours: list of RGB ints; pixel(x, y) -> palette index (default: colour 0 with a border of colour 1)."""
    if pixel is None:
        colours = list(colours) + [0x202020] * (2 - len(colours))
        pixel = lambda x, y: 1 if x in (0, w - 1) or y in (0, h - 1) else 0
    raw = bytearray()
    for y in range(h):
        raw.append(0)
        raw += bytes(pixel(x, y) for x in range(w))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    plte = b''.join(struct.pack('>I', c)[1:] for c in colours)
    write(path, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
          + chunk(b'PLTE', plte) + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


GREY, DARK, GOLD, BLUE, RED, WOOD = 0x8090a0, 0x303848, 0xd0b060, 0x4070c0, 0xc04040, 0x806040
# (path, width, height, colour): every image the code loads, at least as large as the region cut from it
UI_IMAGES = [
    ('/ui/gameLogo.png', 96, 48, GOLD), ('/ui/soundAsk.png', 120, 32, GREY), ('/ui/bg.png', 240, 320, DARK),
    ('/logo0.png', 32, 32, GOLD), ('/logo1.png', 32, 32, GOLD), ('/logo2.png', 32, 32, GOLD),
    ('/logo3.png', 32, 32, GOLD), ('/logo4.png', 32, 32, GOLD), ('/logo5.png', 32, 32, GOLD),
    ('/logo51.png', 32, 32, GOLD), ('/logo52.png', 32, 32, GOLD),
    ('/ui/yezi.png', 64, 12, 0x60a040), ('/ui/luoye.png', 64, 12, 0xa06020), ('/ui/cover_zi.png', 88, 110, GOLD),
    ('/ui/cover.png', 240, 320, 0x305060), ('/ui/coverblack.png', 240, 320, 0x000000), ('/ui/jiantou01.png', 8, 8, RED),
    ('/quitAsk.png', 240, 320, DARK), ('/ui/load.png', 96, 32, GOLD), ('/ui/h1.png', 82, 27, WOOD),
    ('/ui/h20.png', 160, 150, DARK), ('/ui/h22.png', 8, 8, GOLD), ('/ui/h9.png', 8, 8, GOLD), ('/ui/h23.png', 8, 8, GOLD),
    ('/ui/f01.png', 48, 64, BLUE), ('/ui/f02.png', 48, 64, 0xe080a0), ('/ui/f03.png', 48, 64, 0x60c080),
    ('/ui/f04.png', 48, 64, GREY), ('/ui/f05.png', 48, 64, 0xc0c0c0), ('/ui/f06.png', 48, 64, WOOD),
    ('/ui/h17.png', 8, 8, GOLD), ('/ui/h18.png', 8, 8, GOLD), ('/ui/h106.png', 8, 8, GOLD), ('/ui/h107.png', 11, 10, GOLD),
    ('/ui/h26.png', 100, 120, GOLD), ('/ui/h27.png', 100, 120, GREY), ('/ui/chengjiu.png', 160, 16, GOLD),
    ('/ui/shuxing.png', 12, 96, GREY), ('/ui/tip.png', 8, 8, GOLD), ('/ui/jinqian.png', 16, 16, GOLD),
    ('/ui/amount.png', 16, 16, GREY), ('/ui/h57.png', 88, 24, WOOD), ('/ui/h14.png', 54, 17, WOOD),
    ('/ui/h40.png', 40, 8, WOOD), ('/ui/jiantou.png', 18, 11, RED), ('/ui/shuzi.png', 239, 19, 0xf0f0f0),
    ('/ui/zhandoushuzi.png', 257, 14, 0xf0e040), ('/ui/XUI_shuzi3.png', 131, 10, 0xf0f0f0),
    ('/ui/shopnum.png', 131, 10, 0xf0f0f0), ('/ui/h10.png', 40, 70, GOLD), ('/ui/h11.png', 32, 90, GREY),
    ('/ui/h2.png', 100, 16, GREY), ('/ui/h3.png', 8, 8, GREY), ('/ui/h39.png', 8, 8, GOLD), ('/ui/h4.png', 8, 8, GREY),
    ('/ui/h5.png', 8, 8, GREY), ('/ui/h6.png', 8, 8, GREY), ('/ui/h7.png', 8, 8, GREY), ('/ui/h8.png', 8, 8, GREY),
    ('/ui/h60.png', 40, 30, GOLD), ('/ui/bc.png', 48, 80, BLUE), ('/ui/xl.png', 48, 80, 0xe080a0),
    ('/ui/ly.png', 48, 80, 0x60c080), ('/ui/bailieXTX.png', 32, 48, BLUE), ('/ui/xiaoliXTX.png', 32, 48, 0xe080a0),
    ('/ui/liuyunXTX.png', 32, 48, 0x60c080), ('/ui/h19.png', 64, 16, GREY), ('/ui/h21.png', 8, 8, GREY),
    ('/ui/iconpictureArt2.png', 128, 64, GOLD), ('/ui/iconpictureArt.png', 128, 64, GREY),
    ('/ui/arms.png', 128, 64, 0xa0a0b0), ('/ui/xianyao.png', 128, 16, 0x40c060), ('/ui/gemt.png', 128, 16, 0x40a0e0),
    ('/ui/missionitem.png', 128, 16, GOLD), ('/ui/h12.png', 40, 30, GOLD), ('/ui/h13.png', 40, 30, GREY),
    ('/ui/h15.png', 54, 17, GOLD), ('/ui/h16.png', 8, 8, GREY), ('/ui/zhuangbei.png', 64, 16, GREY),
    ('/ui/DZBJ.png', 172, 150, DARK), ('/ui/iconjn.png', 16, 16, 0x8040c0), ('/ui/h28.png', 40, 16, GOLD),
    ('/ui/h29.png', 40, 16, GREY), ('/ui/name.png', 96, 16, GOLD), ('/ui/t36.png', 24, 12, 0x40c040),
    ('/ui/t41.png', 24, 12, GOLD), ('/ui/icon_0003.png', 16, 16, GOLD), ('/b_bat1.png', 240, 320, 0x405030),
    ('/ui/h50.png', 118, 120, DARK), ('/ui/h51.png', 24, 96, GREY), ('/ui/h52.png', 24, 96, GOLD),
    ('/ui/h53.png', 28, 28, GOLD), ('/ui/Sha.png', 24, 8, DARK), ('/ui/h54.png', 40, 3, RED),
    ('/ui/h55.png', 40, 3, BLUE), ('/ui/h56.png', 42, 5, DARK), ('/ui/XUI_032.png', 34, 34, WOOD),
    ('/ui/t01.png', 28, 28, BLUE), ('/ui/t02.png', 28, 28, 0xe080a0), ('/ui/t03.png', 28, 28, 0x60c080),
    ('/ui/h61.png', 8, 8, GOLD), ('/ui/h62.png', 8, 8, GOLD), ('/ui/h59.png', 8, 8, GOLD),
    ('/ui/effect_01.png', 16, 16, GOLD), ('/ui/effect_02.png', 16, 16, RED), ('/ui/effect_03.png', 16, 16, BLUE),
] + [('/ui/cg%d.png' % i, 240, 160, DARK) for i in range(1, 8)]


def floor(path, light, dark, path_colour, gates):
    """320x320 floor: 16-px checkerboard, a north-south path, gate blocks at the warp points (x0, y0, x1, y1)."""
    def pixel(x, y):
        for g in gates:
            if g[0] <= x < g[2] and g[1] <= y < g[3]:
                return 3
        if 136 <= x < 184:
            return 2
        return ((x >> 4) + (y >> 4)) & 1
    png(path, 320, 320, [light, dark, path_colour, 0x402010], pixel)


# ---------------------------------------------------------------- animations

def frames_block(o, seqs):
    o.u8(len(seqs))
    for cells in seqs:
        o.u8(0, len(cells))
        for c in cells:
            o.u8(c & 255, c >> 8)
        o.s16(0, 0)


def parts_block(o, frames):
    o.u8(len(frames))
    for parts in frames:
        o.u8(0, 0, len(parts))
        for rect, flags, dx, dy in parts:
            o.u16(rect, flags, dx & 0xffff, dy & 0xffff)


def rects_block(o, rects):
    o.s32(len(rects))
    for r in rects:
        o.s32(*r)


def figure(w, h, nframes=1, anchor='feet', seq=lambda k: 0, cells=1):
    """16 sequences; sequence k shows frame seq(k); frame f = rect f, stacked downwards in the image."""
    dx, dy = -(w // 2), (-h if anchor == 'feet' else -(h // 2))
    seqs = [[seq(k)] * cells for k in range(16)]
    frames = [[(f, 0, dx, dy)] for f in range(nframes)]
    rects = [(0, f * h, w, h) for f in range(nframes)]
    return seqs, frames, rects


def standalone_ani(name, w, h, colour, **kw):
    seqs, frames, rects = figure(w, h, **kw)
    o = Out()
    frames_block(o, seqs)
    o.utf('/' + name)
    parts_block(o, frames)
    rects_block(o, rects)
    write('/ani/%s.bin' % name, o.b)
    png('/ani/%s.png' % name, w, h * len(frames), [colour, 0x101010])


# /b2 bank: (image name, w, h, colours per frame); sprite animIds index this list
MAP_FIGURES = [('map0', 16, 24, [BLUE]), ('map1', 16, 24, [0xe080a0]), ('map2', 16, 24, [0xd0d0d0]),
               ('map3', 16, 24, [WOOD]), ('map4', 16, 24, [0x60c060]), ('map5', 16, 24, [RED]),
               ('map6', 16, 16, [0xe0d040, 0xff4010])]
ANIM_HERO, ANIM_XIAOLI, ANIM_ELDER, ANIM_SMITH, ANIM_VILLAGER, ANIM_BANDIT, ANIM_HAY = range(7)


def write_b2():
    o = Out()
    for i in range(127):
        if i < len(MAP_FIGURES):
            name, w, h, cols = MAP_FIGURES[i]
            seqs, frames, rects = figure(w, h, len(cols), seq=lambda k: 1 if (k == 1 and len(cols) > 1) else 0)
            r = Out()
            frames_block(r, seqs)
            r.utf('/%s.png' % name)
            parts_block(r, frames)
            r.bool(False)
            rects_block(r, rects)
            o.s16(len(r.b))
            o.b += r.b
            png('/ani/%s.png' % name, w, h * len(cols), cols,
                lambda x, y, h=h: y // h)
        else:
            o.s16(0)
    write('/b2', o.b)


# ---------------------------------------------------------------- /b0 tilemaps

def write_b0():
    records = []
    for image in ('/b_1.png', '/b_2.png', '/b_3.png'):
        o = Out()
        o.s8(0).s32(0).s8(16, 16, 20, 20).s16(2)
        o.s8(0).utf(image).bool(False).s16(0, 0, 0, 0).s16(0, 0, 0, 0, 0, 0)   # layer 0: the floor picture
        o.s8(3).utf('').bool(False).s8(*([0] * 400))                         # layer 1: cells, all 0
        records.append(o.b)
    o = Out().s8(len(records))
    o.s16(*[len(r) for r in records])
    for r in records:
        o.b += r
    write('/b0', o.b)
    floor('/b_1.png', 0x58a048, 0x509840, 0xc8b078, [(136, 0, 184, 12)])
    floor('/b_2.png', 0x487838, 0x407030, 0xa89060, [(136, 0, 184, 12), (136, 308, 184, 320)])
    floor('/b_3.png', 0x705030, 0x684828, 0x705030, [(0, 272, 12, 320)])


# ---------------------------------------------------------------- map scripts (GameMap.execOp)

def flat(*args):
    r = []
    for a in args:
        if isinstance(a, (list, tuple)):
            r += flat(*a)
        else:
            r.append(a)
    return r


def L(n): return [0, n]        # literal value operand
def V(n): return [2, n]        # GameState.vars[n] as a value operand
def D(n): return [2, n]        # destination vars[n]


def op(code, *args):
    a = flat(*args)
    return [2 * (1 + len(a)), code] + a


def cmp(a, c, b): return [0] + a + [c] + b     # c: 0 ==, 1 !=, 2 <, 3 >, 4 <=, 5 >=
def eq(var, n): return cmp(V(var), 0, L(n))
def AND(*cs): return flat(1, len(cs), cs)


TRUE = [1, 0]


def IF(cond, then, els=()):
    return op(4, 0, cond, 0, len(then), then, 0, len(els), els)


def inside(x0, y0, x1, y1):
    """the player position (vars[20], vars[21], kept by the every-frame trigger) lies in the box"""
    return AND(cmp(V(20), 5, L(x0)), cmp(V(20), 4, L(x1)), cmp(V(21), 5, L(y0)), cmp(V(21), 4, L(y1)))


class Stage:
    def __init__(self, title, tilemap):
        self.title, self.tilemap = title, tilemap
        self.strings, self.sprites, self.triggers, self.tracks = [''], [], [], []

    def S(self, text):
        if text not in self.strings:
            self.strings.append(text)
        return self.strings.index(text)

    def sprite(self, anim, x, y, hero=-1, active=True):
        self.sprites.append((anim, 0, x, y, 1, 0, active, hero))

    def trig(self, types, cond, stmts):
        self.triggers.append((types, flat(cond, len(stmts), stmts)))

    # statements that use the string table
    def talk(self, speaker, text): return op(26, L(self.S(speaker)), L(-1), L(0), L(self.S(text)))
    def toast(self, text): return op(27, L(10), L(self.S(text)))
    def notice(self, text, framed=False): return op(47 if framed else 46, L(self.S(text)))
    def choice(self, var, title, options): return op(37, D(var), 0, 0, L(0), L(self.S(title)), L(self.S(options)))
    def ask(self, var, text): return op(38, D(var), L(self.S(text)))
    def scroll(self, text): return op(28, L(1), L(self.S(text)))    # 1 = columns from the right, 0 = rows

    def insight(self, speaker, text, truth, seen_var):
        return op(79, L(self.S(speaker)), L(self.S(text)), L(self.S(truth)), L(0), L(seen_var))

    def battle(self, team, message, title):
        return op(63, 0, 0, L(team), L(0), [L(0)] * 9, L(self.S(message)), L(self.S(title)), L(0), L(0))

    def record(self):
        o = Out().utf(self.title).s16(len(self.tracks))
        for rows, _ in self.tracks:
            o.s8(len(rows))
            for row in rows:
                o.s16(len(row), *row)
        for _, stmts in self.tracks:
            code = flat(len(stmts), stmts)
            o.s16(len(code), *code)
        o.s8(2).s64((1 << len(MAP_FIGURES)) - 1, 0)
        o.s16(len(self.triggers))
        for types, code in self.triggers:
            o.s8(len(types), *types)
            o.s16(len(code), *code)
        o.s8(3, 0, 0, 0).s16(self.tilemap)
        o.s16(len(self.strings)).utf(*self.strings)
        o.s16(len(self.sprites))
        for anim, action, x, y, layer, flags, active, hero in self.sprites:
            o.s16(anim, action, x, y).s8(layer).s16(flags).bool(active).s16(hero)
        return o.b


def set_(var, n): return op(1, D(var), L(n))
def warp(stage, x, y): return op(25, L(stage), L(x), L(y), L(0))
def give_item(i, n): return op(60, L(0), L(i), L(n))
def give_equip(i, n): return op(60, L(1), L(i), L(n))
def money_to(var): return op(55, D(var))


ENTER, FIRST_FRAME, EVERY_FRAME, ACTION = 0, 1, 3, 8
KEEP_POSITION = op(11, D(20), D(21), L(0))
HAY = [(60, 90), (160, 70), (260, 90), (60, 200), (160, 180), (260, 200)]


def village():
    s = Stage('青石村', 0)
    s.sprite(ANIM_HERO, 160, 280, hero=0)
    s.sprite(ANIM_XIAOLI, 184, 296, hero=1)
    s.sprite(ANIM_ELDER, 160, 130)
    s.sprite(ANIM_SMITH, 64, 200)
    s.trig([ENTER], TRUE, [op(6, L(0)), op(71)])
    s.trig([FIRST_FRAME], eq(30, 0), [
        op(41, L(1), L(s.S('第一章  青石村|山贼盘踞后山，|村里再无宁日。'))),
        s.talk('小 离', '白宸哥哥，等等我！我也要去！'), op(68, L(1)), s.toast('小离加入了队伍'),
        s.talk('白 宸', '村长虢石父好像有事找我们。'), give_equip(0, 1), give_equip(2, 1), op(56, L(300)),
        op(89, L(100)), s.notice('方向键行走，确认键交谈，右软键打开菜单。'), set_(30, 1)])
    s.trig([EVERY_FRAME], TRUE, [KEEP_POSITION, IF(inside(136, -99, 184, 20), [warp(1, 160, 276)])])
    s.trig([ACTION], inside(128, 100, 192, 176), [
        s.insight('虢石父', '年轻人，最近村子可不太平啊。', '山贼再闹下去，这村子就完了……', 40),
        s.choice(31, '虢石父', '闲聊|任务|比武|告辞'),
        IF(eq(31, 0), [s.ask(32, '要听听青石村的往事吗？'),
                       IF(eq(32, 1), [s.scroll('青石村依山而建，|世代务农。|去年山贼占了后山，|从此村里再无宁日。')],
                          [s.talk('虢石父', '那就改日再说吧。')])]),
        IF(eq(31, 1), [IF(eq(82, 0), [
            s.talk('虢石父', '山贼抢了粮食，还抓了乡亲。|去后山北面烧了他们的粮仓，乡亲们就能趁乱逃回来！'),
            op(84, L(82)), s.toast('接受任务：救人放火'), give_item(0, 2)], [
            IF(eq(82, 1), [s.talk('虢石父', '粮仓在后山北面，先打败拦路的山贼。')], [
                IF(eq(37, 0), [s.talk('虢石父', '乡亲们都回来了！这是谢礼。'), op(89, L(500)),
                               op(61, L(0), L(200)), op(61, L(1), L(200)), set_(37, 1)]),
                s.ask(38, '就此结束这段旅程吗？'), IF(eq(38, 1), [op(50, L(0))])])])]),
        IF(eq(31, 2), [s.ask(39, '与武师切磋？刀剑无眼，生死自负！'),
                       IF(eq(39, 1), [money_to(43), op(33, L(3)), s.battle(0, '切磋武艺', '武师')])]),
        IF(AND(eq(31, 2), eq(39, 1)), [money_to(44), IF(cmp(V(44), 3, V(43)), [s.talk('虢石父', '好身手！')],
                                                        [s.talk('虢石父', '胜败乃兵家常事。')])])])
    s.trig([ACTION], inside(40, 170, 88, 236), [
        s.insight('季政权', '客官，要打造兵器，还是赌上一把？', '这把锤子比我爹的年纪还大……', 41),
        s.choice(31, '季政权', '锻造|赌一把|算了|偷窃'),
        IF(eq(31, 0), [op(90)]), IF(eq(31, 1), [op(72, L(0))]),
        IF(eq(31, 3), [IF(cmp([1, 26], 0, L(1)), [give_item(1, 1), s.toast('偷到了仙晶石')])])])
    return s


def hill():
    s = Stage('后山', 1)
    s.sprite(ANIM_HERO, 160, 276, hero=0)
    s.sprite(ANIM_XIAOLI, 184, 290, hero=1)
    s.sprite(ANIM_BANDIT, 160, 70)
    s.sprite(ANIM_VILLAGER, 24, 200, active=False)
    # sprite 3, then keys (step, x, y, flags|action, event): runs in, talks (event 0), runs off (event 1), then
    # flags 0xC000 = hide and deactivate
    runner = [3, 0, 0, 0, 0, -1, 12, 140, 250, 0, 0, 13, 140, 250, 0, -1, 25, 300, 250, 0, 1, 26, 300, 250, -0x4000, -1]
    s.tracks.append(([runner], [s.talk('村民', '不好了！山贼抢了粮仓，还抓走了好几个乡亲！'),
                                s.toast('村民慌慌张张地跑下山去了')]))
    s.trig([ENTER], TRUE, [op(6, L(0)), op(34, L(4)), op(71), IF(eq(33, 1), [op(21, L(2))])])
    s.trig([FIRST_FRAME], eq(34, 0), [set_(34, 1), op(8, L(3), L(0)), op(24, L(0), L(1)), s.toast('山贼就在北面的山口')])
    s.trig([EVERY_FRAME], TRUE, [
        KEEP_POSITION, IF(inside(136, 300, 184, 999), [warp(0, 160, 40)]),
        IF(inside(136, -99, 184, 20), [IF(eq(33, 1), [warp(12, 93, 310)],
                                          [s.toast('山贼挡住了去路'), op(10, L(0), L(160), L(48))])])])
    s.trig([ACTION], AND(eq(33, 0), inside(128, 40, 192, 120)), [
        s.insight('山贼', '此山是我开！要想过去，留下买路钱！', '头领说粮仓千万不能有闪失……', 42),
        s.ask(39, '动手吗？'),
        IF(eq(39, 1), [money_to(43), op(33, L(5)), s.battle(1, '击败山贼', '山贼拦路')]),
        IF(eq(39, 1), [money_to(44), IF(cmp(V(44), 3, V(43)), [set_(33, 1), op(21, L(2)),
                                                                s.toast('山贼逃走了，北面的路通了')],
                                        [s.talk('山贼', '哼，胆小鬼！')])])])
    return s


def granary():
    s = Stage('山贼粮仓', 2)
    s.sprite(ANIM_HERO, 93, 310, hero=0)
    s.sprite(ANIM_XIAOLI, 113, 310, hero=1)
    for x, y in HAY:
        s.sprite(ANIM_HAY, x, y)
    arson = AND(eq(82, 1), eq(35, 0))
    s.trig([ENTER], TRUE, [op(6, L(0)), op(71),
                           IF(arson, [set_(7, 0), set_(14, 0)] + [set_(50 + k, 0) for k in range(6)] + [op(88, 0)]),
                           IF(eq(35, 1), [op(8, L(2 + k), L(1)) for k in range(6)] + [op(34, L(1))])])
    s.trig([FIRST_FRAME], arson, [s.toast('趁守卫不在，限时点燃六堆粮草！')])
    s.trig([FIRST_FRAME], eq(82, 0), [s.toast('这里是山贼的粮仓。')])
    s.trig([EVERY_FRAME], TRUE, [KEEP_POSITION, IF(inside(-99, 264, 16, 999), [
        IF(arson, [s.toast('粮草还没烧完，不能走！'), op(10, L(0), L(40), L(250))], [warp(1, 160, 40)])])])
    for k, (x, y) in enumerate(HAY):
        s.trig([ACTION], AND(arson, eq(50 + k, 0), inside(x - 20, y - 8, x + 20, y + 28)),
               [op(8, L(2 + k), L(1)), set_(50 + k, 1), op(84, L(7))])
    s.trig([ACTION], AND(arson, eq(7, 6)), [
        set_(35, 1), op(84, L(82)), op(34, L(1)), op(30, L(-1), L(1)),
        s.notice('粮仓烧起来了！|被抓的乡亲趁乱逃了出去。', True),
        s.ask(36, '回村向虢石父复命？'), IF(eq(36, 1), [warp(0, 160, 190)])])
    return s


def empty_stage():
    s = Stage('', 0)
    s.sprite(ANIM_HERO, 160, 280, hero=0)
    s.sprite(ANIM_XIAOLI, 184, 296, hero=1)
    s.trig([FIRST_FRAME], TRUE, [warp(0, 160, 280)])
    return s


def write_b1():
    stages = [village(), hill()] + [empty_stage() for _ in range(10)] + [granary()]
    records = [s.record() for s in stages]
    o = Out().s8(len(records))
    o.s16(*[len(r) for r in records])
    for r in records:
        o.b += r
    write('/b1', o.b)


# ---------------------------------------------------------------- /b3 items, /b4 heroes, /b5 enemies

def entry(o, idx, name, desc, layout, tail=(), flags=(), shorts=(), bytes_=(), extra=(), rows=(), byte_rows=()):
    o.s8(len(extra)).utf(*extra).utf(name, desc)
    o.s8(len(tail), *tail)
    o.s8(len(rows))
    for r in rows:
        o.s8(len(r)).s16(*r)
    o.s16(idx).s8(len(flags)).bool(*flags)
    o.s8(len(shorts)).s16(*shorts)
    o.s8(layout, len(byte_rows))
    for r in byte_rows:
        o.s8(len(r), *r)
    o.s8(len(bytes_), *bytes_).s8(0)


def write_b3():
    o = Out()
    # set 0, equipment (layout 0): tail = icon column, icon row in arms.png, slot (0 hat, 1 weapon, 2 clothes, 3 shoes);
    # shorts = +HP, +MP, +anger, buy, sell, damage min, damage max, defence, evasion/100, crit/100; bytes1 = level
    equipment = [('白铁剑', '寻常铁匠打的剑', 1, [0, 0, 0, 120, 60, 4, 8, 0, 0, 0]),
                 ('皓灵', '以仙晶石锻成的灵剑', 1, [0, 0, 0, 600, 300, 12, 20, 0, 0, 500]),
                 ('布衣', '粗布缝的衣裳', 2, [20, 0, 0, 80, 40, 0, 0, 3, 100, 0]),
                 ('皓灵霆炀', '与皓灵同出一炉的战袍', 2, [50, 20, 0, 500, 250, 0, 0, 8, 200, 0])]
    o.s16(len(equipment))
    for i, (name, desc, slot, shorts) in enumerate(equipment):
        entry(o, i, name, desc, 0, tail=[i, 0, slot], shorts=shorts, byte_rows=[[]], bytes_=[1] + [0] * 10)
    # set 1, items (layout 0): flags = not usable (material), usable on the dead, permanent growth, consumes turn;
    # shorts = buy, sell, hpAmount, mpAmount, angerAmount; bytes = hp%, mp%, anger%, targetMode; tail = targetCount, icon
    o.s16(3)
    entry(o, 0, '金创药', '恢复80点生命', 0, tail=[1, 0], flags=[False, False, False, True],
          shorts=[30, 15, 80, 0, 0], bytes_=[0, 0, 0, 0])
    entry(o, 1, '仙晶石', '锻造用的晶石', 0, tail=[1, 1], flags=[True, False, False, False],
          shorts=[200, 100, 0, 0, 0], bytes_=[0, 0, 0, 0])
    # layout 4 (escape): flags = cures freeze, burn, confusion, escape, (unused), consumes turn; shorts = buy, sell;
    # bytes = targetMode; tail = targetCount. The battle command ring's bottom choice sells it (GameState.fleeItems[0][1])
    entry(o, 2, '遁地符', '战斗中使用，脱离战斗', 4, tail=[1], flags=[False, False, False, True, False, True],
          shorts=[50, 25], bytes_=[0])
    # set 2, skills: slots as documented above CharacterData.fillRecord
    o.s16(2)
    # attack: bytes = predecessor, targetMode 3 (one enemy), count, castAnim, hitAnim, hitDelay, effectPhase, shakeMode,
    # flashMode, hp cost %, freeze chance/turns, burn chance/turns, confuse chance/turns, level, required level;
    # shorts = hpCost, MP cost, angerCost, damage %, (unused)
    entry(o, 0, '破军斩', '全力一斩，伤害加五成|有机会灼烧敌人', 0, extra=['', ''], tail=[0] * 9,
          flags=[False, False, True, False, False], shorts=[0, 10, 0, 50, 0],
          bytes_=[-1, 3, 1, 2, 3, 2, 0, 1, 0, 0, 0, 0, 30, 2, 0, 0, 1, 1])
    # support: bytes = predecessor, targetMode 0 (one ally), count, castAnim, hitAnim, hitDelay, effectPhase, shakeMode,
    # flashMode, hp cost %, level, required level; shorts = hpCost, attack buff %, angerCost, MP cost, hpRegen,
    # mpRegen, (unused); tail = mp cost %, anger cost %, buff turns, defence buff %, hpRegen %, mpRegen %
    entry(o, 1, '金刚护体', '三回合内攻击提升三成', 1, extra=['', ''], tail=[0, 0, 3, 0, 10, 0],
          flags=[False] * 6, shorts=[0, 30, 0, 15, 0, 0, 0],
          bytes_=[-1, 0, 1, 4, 12, 2, 0, 0, 0, 0, 1, 1])
    write('/b3', o.b)


def unit(o, name, title, kind, dmg_min, dmg_max, agility, luck, hp, hit, level, exp, figure_name, skills, defense=0, defense_factor=0):
    # a burn tick takes defense_factor x defense HP; each hit on the unit is defense_factor x defense smaller
    o.utf(name, title).s16(kind, 0)
    o.s32(dmg_min, dmg_max, defense, agility, luck, hp)
    o.s16(0, hit, 0, defense_factor, 0, 0)
    o.s16(0, 0, 0, 0, 0, 0, 0, 0, 0)
    o.s16(level).u16(exp).utf(figure_name).s16(0).utf('').s16(0, 0, 24, 40)
    o.s16(len(skills), *skills)


def write_units():
    o = Out().s16(4)
    heroes = [('白宸', '剑客', 150, 12, 18, 60, [0], 'bailie', BLUE),
              ('小离', '灵女', 110, 9, 14, 80, [0, 1], 'xiaoli', 0xe080a0),
              ('柳芸', '琴师', 100, 8, 12, 90, [1], 'liuyun', 0x60c080),
              ('虢修堂', '游侠', 130, 10, 16, 50, [0], 'guoxiu', GREY)]
    for kind, (name, title, hp, lo, hi, mp, skills, fig, colour) in enumerate(heroes):
        unit(o, name, title, kind, lo, hi, 300, 500, hp, 100, 1, 0, fig, skills)
        # max MP, max anger, mood, rank; per level: MP, max anger, min attack, max attack, defence, agility, luck, HP
        o.s16(mp, 100, 0, 0, 8, 5, 2, 3, 0, 0, 0, 20).s16(0).s16(0).utf('')
        standalone_ani(fig, 24, 40, colour)
    o.s16(0, 1, 0).s16(0).s16(0, 0, 0, 0)   # BattleParty: team 0, member hero 0; four empty lists
    write('/b4', o.b)
    o = Out().s16(2)
    # 山贼: gold 80, exp 150; drops item 1 (100 %), equipment 3 (50 %); a burn takes 4 HP a turn
    unit(o, '山贼', '', 20, 8, 12, 0, 0, 90, 90, 2, 150, 'shanzei', [0], defense=4, defense_factor=1)
    o.s16(80, 150).s16(1, 1).s16(1, 100).s16(1, 3).s16(1, 50).s16(1, 20).s16(0, 0, 0)
    # 武师: kind 9 always tries skills; gold 50 (so a win is seen as more money), no exp, no drops
    unit(o, '武师', '', 9, 40, 60, 2000, 0, 999, 100, 10, 0, 'wushi', [0])
    o.s16(50, 0).s16(0).s16(0).s16(0).s16(0).s16(1, 50).s16(0, 0, 0)
    write('/b5', o.b)
    standalone_ani('shanzei', 24, 40, RED)
    standalone_ani('wushi', 24, 40, DARK)
    # EnemyTeam.bin: team count, then each team at CharacterData.teamOffsets: team 0 = 武师, team 1 = two 山贼
    write('/EnemyTeam.bin', Out().s16(2).s16(0, 1, 1).s16(1, 2, 0, 0).b)


# ---------------------------------------------------------------- music

def midi(path, notes, tempo=500000, program=0):
    def vlq(n):
        out = [n & 127]
        n >>= 7
        while n:
            out.insert(0, (n & 127) | 128)
            n >>= 7
        return bytes(out)
    ev = bytearray(vlq(0) + b'\xff\x51\x03' + tempo.to_bytes(3, 'big') + vlq(0) + bytes([0xc0, program]))
    for note, ticks in notes:
        ev += vlq(0) + bytes([0x90, note, 80]) + vlq(ticks) + bytes([0x80, note, 0])
    ev += vlq(0) + b'\xff\x2f\x00'
    write(path, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev)


def main():
    for path, w, h, colour in UI_IMAGES:
        png(path, w, h, [colour])
    write_b0()
    write_b1()
    write_b2()
    write_b3()
    write_units()
    standalone_ani('Selection_box', 24, 24, GOLD, anchor='centre', cells=2)
    standalone_ani('t2', 8, 8, RED, anchor='centre', cells=2)
    standalone_ani('effect', 24, 24, 0xffe060, anchor='centre', cells=4)
    standalone_ani('zhishi', 8, 8, RED, cells=2)
    midi('/sound1.mid', [(n, 96) for n in (67, 69, 72, 74, 76, 74, 72, 69)], program=73)
    midi('/sound2.mid', [(n, 48) for n in (57, 60, 64, 60, 57, 60, 64, 67)], tempo=400000, program=48)
    midi('/sound3.mid', [(72, 48), (76, 48), (79, 96)])


if __name__ == '__main__':
    main()
