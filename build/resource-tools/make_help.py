"""Writes the plainest working help: a JavaHelp helpset galbelor.hs (found on the class path by
HelpFile through HelpSet.findHelpSet) with a map that sends every map ID that HelpFile uses to one
topic page, and the page help/<language>/gui/index.htm that HelpFile opens by URL (its default
page). Re-run after HelpFile gains map IDs."""
import os, re, sys
ROOT = sys.argv[1] if len(sys.argv) > 1 else '/work/main'
ids = set(['default'])
for p in ('.', '001_galbelor', '002_galbelor', '003_galbelor', '004_gui'):
    f = os.path.join(ROOT, p, 'src/main/java/com/galbelor/gui/utils/HelpFile.java')
    if os.path.exists(f):
        ids.update(re.findall(r'mapID\s*=\s*"([^"]+)"', open(f, encoding='utf-8', errors='replace').read()))
res = os.path.join(ROOT, 'src/main/resources')
PAGE = '''<html>
<head><title>Galbelor Help</title></head>
<body>
<h2>Galbelor Help</h2>
<p>This build ships a single placeholder help page. The help topics of the program are not
included in this build.</p>
<p>Tasks are created from the Tasks menu or the New Task button, put on a schedule in the
Schedule Tasks tab, and run by the engine, which is started from the Engine menu.</p>
</body>
</html>
'''
os.makedirs(os.path.join(res, 'galbelorhelp'), exist_ok=True)
open(os.path.join(res, 'galbelorhelp', 'index.htm'), 'w').write(PAGE)
open(os.path.join(res, 'galbelor.hs'), 'w').write('''<?xml version='1.0' encoding='ISO-8859-1' ?>
<!DOCTYPE helpset PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN" "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<helpset version="2.0">
  <title>Galbelor Help</title>
  <maps>
    <homeID>default</homeID>
    <mapref location="galbelorhelp/map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>galbelorhelp/toc.xml</data>
  </view>
</helpset>
''')
open(os.path.join(res, 'galbelorhelp', 'map.jhm'), 'w').write('''<?xml version='1.0' encoding='ISO-8859-1' ?>
<!DOCTYPE map PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp Map Version 1.0//EN" "http://java.sun.com/products/javahelp/map_1_0.dtd">
<map version="1.0">
''' + ''.join('  <mapID target="%s" url="index.htm"/>\n' % i for i in sorted(ids)) + '</map>\n')
open(os.path.join(res, 'galbelorhelp', 'toc.xml'), 'w').write('''<?xml version='1.0' encoding='ISO-8859-1' ?>
<!DOCTYPE toc PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp TOC Version 2.0//EN" "http://java.sun.com/products/javahelp/toc_2_0.dtd">
<toc version="2.0">
  <tocitem text="Galbelor Help" target="default"/>
</toc>
''')
page = os.path.join(ROOT, 'help', 'english', 'gui', 'index.htm')
os.makedirs(os.path.dirname(page), exist_ok=True)
open(page, 'w').write(PAGE)
print(len(ids), 'map IDs; helpset in', res, '; page', page)
