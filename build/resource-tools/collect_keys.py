"""Collects the message keys that the code asks of com.galbelor.engine.Messages and
com.galbelor.gui.MessagesGui: literal getString("...") arguments, arguments that are String
constants (NAME or Class.NAME), and key-like string literals elsewhere ("Prefix.NAME" whose prefix
is a prefix of the bundle's keys, or a class name: values stored in task files and turned back
into display names). Calls with other arguments are listed in <json>-unresolved.txt.
Usage: python3 collect_keys.py [/work/main] [/tmp/resource-keys.json]"""
import re, os, sys, json, collections
ROOT=sys.argv[1] if len(sys.argv)>1 else '/work/main'
OUTJSON=sys.argv[2] if len(sys.argv)>2 else '/tmp/resource-keys.json'
PARTS=['.','001_galbelor','003_galbelor','002_galbelor','004_gui','stubs']
def strip_comments(s):
    out=[];i=0;n=len(s)
    while i<n:
        c=s[i]
        if c=='"' or c=="'":
            q=c;j=i+1
            while j<n and s[j]!=q:
                if s[j]=='\\': j+=1
                j+=1
            out.append(s[i:j+1]);i=j+1
        elif s.startswith('//',i):
            j=s.find('\n',i); j=n if j<0 else j; i=j
        elif s.startswith('/*',i):
            j=s.find('*/',i+2); j=n if j<0 else j+2
            out.append('\n'*s[i:j].count('\n')); i=j
        else:
            out.append(c);i+=1
    return ''.join(out)
files=[]
for p in PARTS:
    base=os.path.join(ROOT,p,'src/main/java')
    for d,_,fs in os.walk(base):
        for f in fs:
            if f.endswith('.java'):
                files.append(os.path.join(d,f))
src={f:strip_comments(open(f,encoding='utf-8',errors='replace').read()) for f in files}
def args_of(s,pos):
    # pos at '(' ; return arg string
    depth=0;i=pos;n=len(s)
    while i<n:
        c=s[i]
        if c=='"':
            j=i+1
            while s[j]!='"':
                if s[j]=='\\': j+=1
                j+=1
            i=j+1;continue
        if c=="'":
            j=i+1
            while s[j]!="'":
                if s[j]=='\\': j+=1
                j+=1
            i=j+1;continue
        if c=='(': depth+=1
        elif c==')':
            depth-=1
            if depth==0: return s[pos+1:i]
        i+=1
    return s[pos+1:]
call=re.compile(r'\b(Messages|MessagesGui)\s*\.\s*getString\s*\(')
lit=re.compile(r'^\s*"((?:[^"\\]|\\.)*)"\s*$')
ident=re.compile(r'^\s*(?:([A-Z]\w*)\s*\.\s*)?([A-Z][A-Z0-9_]*)\s*$')
cre=re.compile(r'\bString\s+(\w+)\s*=\s*"((?:[^"\\]|\\.)*)"\s*;')
keyish=re.compile(r'^[A-Z][A-Za-z0-9]*\.[A-Za-z][A-Za-z0-9_\-]*$')
strlit=re.compile(r'"((?:[^"\\]|\\.)*)"')
consts=collections.defaultdict(dict)   # class -> name -> value
for f,s in src.items():
    cls=os.path.basename(f)[:-5]
    for m in cre.finditer(s): consts[cls].setdefault(m.group(1),m.group(2))
keys={'Messages':{}, 'MessagesGui':{}}   # key -> list of use contexts
unres=[]
def add(b,k,ctx): keys[b].setdefault(k,[]).append(ctx)
for f,s in src.items():
    cls=os.path.basename(f)[:-5]; rel=f.replace(ROOT+'/','')
    for m in call.finditer(s):
        b=m.group(1); a=args_of(s,m.end()-1)
        end=m.end()-1+len(a)+2
        after=s[end:end+40]
        line=s[:m.start()].count('\n')+1
        am=re.match(r'\s*(?:\)\s*)*(\+|\.\s*append\s*\()\s*("(.)?)?',s[end:end+60])
        cat = 0 if not am else (2 if (am.group(3) or 'x') in ' ,.:;=-()[]<>/|' and am.group(2) else 1)
        bm=re.search(r'(\+|append\s*\()\s*$',s[max(0,m.start()-30):m.start()].replace('String.valueOf(','').replace('new StringBuffer(',''))
        ctx=(rel,line,' '.join(s[max(0,m.start()-80):end+40].split()),cat,1 if bm else 0)
        lm=lit.match(a)
        if lm: add(b,lm.group(1),ctx); continue
        im=ident.match(a)
        if im:
            c=im.group(1) or cls; n=im.group(2)
            v=consts.get(c,{}).get(n)
            if v is not None: add(b,v,ctx); continue
        unres.append((b,' '.join(a.split()),rel,line))
# key-ish literals elsewhere (constants, arrays, stored values) whose prefix is a prefix of
# the bundle's direct keys, or (for the engine bundle) the name of a class of the program
pre={b:set(k.split('.')[0] for k in keys[b] if '.' in k) for b in keys}
classes=set(os.path.basename(f)[:-5] for f in src)
direct=set(keys['Messages'])|set(keys['MessagesGui'])
skip=re.compile(r'PARAMETERS\d+$|\.(jsd|exe|txt|log|xml|hs|html?|png|gif|jpg|properties|java|class|jar)$|\.tip$')
extra={'Messages':{}, 'MessagesGui':{}}
for f,s in src.items():
    rel=f.replace(ROOT+'/','')
    for m in strlit.finditer(s):
        v=m.group(1)
        if not keyish.match(v) or v in direct or skip.search(v): continue
        p=v.split('.')[0]
        line=s[:m.start()].count('\n')+1
        ctx=(rel,line,' '.join(s[max(0,m.start()-80):m.end()+40].split()),0,0)
        inb=[b for b in keys if p in pre[b]]
        if p=='TaskTypes' or (not inb and p in classes): inb=['Messages']
        for b in inb: extra[b].setdefault(v,[]).append(ctx)
json.dump({'keys':keys,'extra':extra,'unres':unres},open(OUTJSON,'w'),indent=0)
with open(OUTJSON[:-5]+'-unresolved.txt','w') as f:
    for u in unres: f.write('%s.getString(%s)  @ %s:%d\n' % u)
for b in keys: print(b,len(keys[b]),'direct',len(extra[b]),'extra')
print('unresolved',len(unres))
