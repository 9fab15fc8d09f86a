"""Writes messages.properties and messagesGui.properties from the collected keys: hand texts
from texts.py first, then texts derived from the key names (abbr.py). Values of the engine bundle
are kept unique (Messages.getKey returns the first key whose value matches), and the GUI menu
texts (Automize.*) differ from all engine values (TaskTypeTree mixes both in one tree).
Usage: ROOT=/work/main python3 write_bundles.py [/tmp/resource-keys.json]"""
import json,re,collections,sys,os
exec(open(os.path.join(os.path.dirname(os.path.abspath(__file__)),'abbr.py')).read())
T={}
exec(open(os.path.join(os.path.dirname(os.path.abspath(__file__)),'texts.py')).read())   # defines TEXTS (key->text, both bundles) and FAMILIES
d=json.load(open(sys.argv[1] if len(sys.argv)>1 else '/tmp/resource-keys.json'))
def words(s):
    s=s.replace('SFtp','Sftp').replace('SSH2','Ssh2').replace('JaSFtp','Jasftp')
    if s.replace('-','_').replace('_','').isupper() or (s.isupper()):
        return [w.lower() for w in re.split(r'[_\-]+',s) if w]
    return [w.lower() for w in re.findall(r'[A-Z]?[a-z]+|[A-Z]+(?![a-z])|\d+',s)]
def derive(key,uses,bundle):
    pre,_,suf=key.partition('.')
    w=words(suf)
    while len(w)>1 and w[-1] in DROP_END: w=w[:-1]
    if uses and sum(1 for u in uses if u[3]==2)*2>len(uses): w=[x for x in w if x!='eq'] or w
    w=[ABBR.get(x,x) for x in w]
    t=' '.join(x for x in w if x)
    t=t.replace(' = ','=').strip()
    if not t: t=suf
    t=t[0].upper()+t[1:]
    low=suf.lower()
    if low.endswith('label') or low.endswith('lab'):
        t+=':'
    elif uses:
        after=[u[3] for u in uses]; before=[u[4] for u in uses]
        ca=sum(1 for a in after if a==1)*2>len(after)
        cb=sum(before)*2>len(before)
        if cb:
            if len(t)>1 and not t[1].isupper(): t=t[0].lower()+t[1:]
            t=' '+t+(' ' if ca else '')
        elif ca:
            t+=' ' if t.endswith('=') else ': '
    return t
def esc(v):
    out=[]
    for i,c in enumerate(v):
        if c=='\\': out.append('\\\\')
        elif c=='\n': out.append('\\n')
        elif c==' ' and i==0: out.append('\\ ')
        elif ord(c)>126 or ord(c)<32: out.append('\\u%04x'%ord(c))
        else: out.append(c)
    return ''.join(out)
res={}
used={}   # text -> (bundle,key)  : one text per key across both bundles
# literal tree labels (category nodes of TaskTypeTree etc.): TaskTypeTree dispatches on the node
# text and looks its icon up with Messages.getKey, so no engine value may equal one of them
import glob
for f in glob.glob(os.path.join(os.environ.get('ROOT','/work/main'),'00*/src/main/java/**/*.java'),recursive=True):
    for lab in re.findall(r'DefaultMutableTreeNode\(\s*"([^"]+)"\s*\)',open(f,errors='replace').read()):
        used.setdefault(lab,('tree',lab))
for b in ('Messages','MessagesGui'):
    allk={**d['extra'][b],**d['keys'][b]}
    for fam,(bb,n,texts) in FAMILIES.items():
        if bb==b:
            for i,t in enumerate(texts): allk.setdefault(fam+str(i),[]); TEXTS.setdefault(fam+str(i),t)
    res[b]={}
    # hand texts first, then derived ones
    order=sorted(allk,key=lambda k:(k not in TEXTS,k))
    for k in order:
        t=TEXTS[k] if k in TEXTS else derive(k,allk[k],b)
        o=used.get(t.strip())
        if o and o[1]!=k and (b=='Messages' or (o[0]=='Messages' and k.startswith('Automize.'))):
            if k in TEXTS: print('WARNING: hand text not unique',k,o,repr(t),file=sys.stderr)
            base=t.rstrip(); tail=t[len(base):]
            q=' '.join(ABBR.get(x,x) for x in words(k.split('.')[0]))
            colon=base.endswith(':'); base=base.rstrip(':')
            tail=(':' if colon else '')+tail
            t=base+' ('+q+')'+tail; n=2
            while t.strip() in used: t=base+' ('+q+' '+str(n)+')'+tail; n+=1
        used.setdefault(t.strip(),(b,k))
        res[b][k]=t
out={'Messages':'src/main/resources/com/galbelor/engine/messages.properties',
     'MessagesGui':'src/main/resources/com/galbelor/gui/messagesGui.properties'}
root=os.environ.get('ROOT','/work/main')
for b,p in out.items():
    p=os.path.join(root,p); os.makedirs(os.path.dirname(p),exist_ok=True)
    with open(p,'w',encoding='ascii') as f:
        f.write('# English texts for %s; keys collected from the code by build/resource-tools/collect_keys.py, texts by write_bundles.py\n' % b)
        last=None
        for k in sorted(res[b]):
            g=k.split('.')[0]
            if g!=last: f.write('\n'); last=g
            f.write('%s=%s\n'%(k,esc(res[b][k])))
    print(b,len(res[b]),'keys ->',p)
