#!/usr/bin/env python3
"""Pins every resource of the res folders to the id that R.java gives it.

R.java (src/main/java/com/calrafen/weizuche/R.java) is the R the code compiles against, so aapt must
give each resource that exists the same id: this writes values/public.xml for them, and values/ids.xml
for every id of R.java that no values file declares (aapt refuses a public id that only a layout's
@+id defines). Usage: public_ids.py R.java OUT_RES_DIR RES_DIR...
"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, out, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
ids, kind = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+)=(0x7f[0-9a-f]{6});', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

VALUE_TYPES = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}
present = set()
for res in res_dirs:
    for folder in sorted(os.listdir(res)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if kind != 'values':
                present.add((kind, name.split('.')[0]))
                continue
            for e in ET.parse(path).getroot():
                tag = VALUE_TYPES.get(e.tag, e.tag)
                if e.tag == 'declare-styleable':
                    present.update(('attr', a.get('name')) for a in e if a.get('format'))
                elif tag == 'item':
                    present.add((e.get('type'), e.get('name')))
                elif tag != 'public':
                    present.add((tag, e.get('name')))

names = {(k, n.replace('.', '_')): n for k, n in present}
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (k, n), v in sorted(ids.items(), key=lambda x: x[1]):
        if (k, n) in names or k == 'id':
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (k, names.get((k, n), n), v))
    f.write('</resources>\n')
with open(os.path.join(out, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for k, n in sorted(ids):
        if k == 'id' and (k, n) not in names:
            f.write('    <item type="id" name="%s"/>\n' % n)
    f.write('</resources>\n')
