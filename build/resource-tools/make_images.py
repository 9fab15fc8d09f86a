"""Writes blank (transparent) placeholder images and silent sounds into <root>/images for every
image name that the code loads (string literals "name.png/.gif/.jpg" in all parts) and for the
alarm sounds that AlarmFrame plays (images/<sound>.wav). Size comes from the number at the end of
the name (16, 24, 32, ...); names without one get 32x32. Existing files are left alone."""
import os, re, sys, struct, zlib, wave
ROOT = sys.argv[1] if len(sys.argv) > 1 else '/work/main'
OUT = sys.argv[2] if len(sys.argv) > 2 else os.path.join(ROOT, 'images')
names = set()
for p in ('.', '001_galbelor', '002_galbelor', '003_galbelor', '004_gui', 'stubs'):
    for d, _, fs in os.walk(os.path.join(ROOT, p, 'src/main/java')):
        for f in fs:
            if f.endswith('.java'):
                s = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
                names.update(re.findall(r'"([A-Za-z0-9_\-]+\.(?:png|gif|jpg|jpeg))"', s))
def size(n):
    m = re.search(r'(16|24|32|48|64|128)(?:_\d+)?\.\w+$', n)
    return int(m.group(1)) if m else 32
def png(w, h):
    def chunk(t, data):
        return struct.pack('>I', len(data)) + t + data + struct.pack('>I', zlib.crc32(t + data) & 0xffffffff)
    raw = b''.join(b'\x00' + b'\x00\x00\x00\x00' * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
def gif(w, h):
    # one-colour global palette, colour 0 transparent, LZW-coded all-zero image
    data = bytearray()
    code_size = 2; clear = 4; eoi = 5
    # emit codes with 3-bit width: clear, then one code 0 per pixel with resets to keep width 3
    bits = []; n = 0
    def emit(c, width):
        for i in range(width): bits.append((c >> i) & 1)
    emit(clear, 3)
    for i in range(w * h):
        emit(0, 3); n += 1
        if n == 2:   # reset before the table grows past 3-bit codes
            emit(clear, 3); n = 0
    emit(eoi, 3)
    while len(bits) % 8: bits.append(0)
    for i in range(0, len(bits), 8):
        data.append(sum(bits[i + j] << j for j in range(8)))
    blocks = b''.join(bytes([len(data[i:i + 255])]) + bytes(data[i:i + 255]) for i in range(0, len(data), 255)) + b'\x00'
    return (b'GIF89a' + struct.pack('<HHBBB', w, h, 0x80, 0, 0) + b'\x00\x00\x00\xff\xff\xff'
            + b'\x21\xf9\x04\x01\x00\x00\x00\x00'
            + b'\x2c' + struct.pack('<HHHHB', 0, 0, w, h, 0) + bytes([code_size]) + blocks + b'\x3b')
os.makedirs(OUT, exist_ok=True)
made = 0
for n in sorted(names):
    p = os.path.join(OUT, n)
    if os.path.exists(p): continue
    s = size(n)
    with open(p, 'wb') as f:
        f.write(gif(s, s) if n.endswith('.gif') else png(s, s))  # .jpg names also get PNG bytes (ImageIcon reads by content)
    made += 1
for snd in ('beep', 'gong', 'rooster', 'laser'):
    p = os.path.join(OUT, snd + '.wav')
    if os.path.exists(p): continue
    w = wave.open(p, 'wb'); w.setnchannels(1); w.setsampwidth(2); w.setframerate(8000)
    w.writeframes(b'\x00\x00' * 1600); w.close(); made += 1
print(len(names), 'image names;', made, 'files written to', OUT)
