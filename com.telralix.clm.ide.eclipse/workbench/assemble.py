"""Lays out the workbench under OUT: the bundles in OUT/plugins (plain jars of the CSS engine and its helpers get the
OSGi headers Eclipse's own repository would give them), the plug-in and the m2e stand-in, and
OUT/configuration/config.ini listing every bundle with its start level.  Usage: assemble.py OUT ROOT"""
import glob
import os
import shutil
import sys
import zipfile

OUT, ROOT = sys.argv[1], sys.argv[2]
PLUGINS = os.path.join(OUT, 'plugins')

# plain jar prefix -> (bundle symbolic name, version); the required names are those the Eclipse bundles ask for.
# commons-jxpath has headers, but imports beanutils and JDOM, which nothing serves: its packages load on demand.
WRAP = {
    'batik-css-': ('org.apache.batik.css', '1.17.0'),
    'batik-util-': ('org.apache.batik.util', '1.17.0'),
    'batik-constants-': ('org.apache.batik.constants', '1.17.0'),
    'batik-i18n-': ('org.apache.batik.i18n', '1.17.0'),
    'xmlgraphics-commons-': ('org.apache.xmlgraphics', '2.9.0'),
    'xml-apis-ext-': ('org.w3c.css.sac', '1.3.0'),
    'commonmark-ext-gfm-tables-': ('org.commonmark-gfm-tables', '0.24.0'),
    'commonmark-0': ('org.commonmark', '0.24.0'),
    'commons-jxpath-': ('org.apache.commons.jxpath', '1.3.0'),
}
# jars nothing needs at run time (annotations, another platform's fragment, a resource-only jar)
DROP = ('animal-sniffer-annotations-', 'osgi.annotation-', 'batik-shared-resources-', 'commons-logging-',
        'org.eclipse.jdt.launching.macosx-')
START = {'org.eclipse.equinox.common': '@2:start', 'org.eclipse.core.runtime': '@start',
         'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.event': '@2:start'}


def manifest(path):
    with zipfile.ZipFile(path) as jar:
        try:
            text = jar.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
        except KeyError:
            return {}
    headers = {}
    for line in text.replace('\r\n', '\n').replace('\n ', '').split('\n'):
        if ':' in line:
            key, value = line.split(':', 1)
            headers[key.strip()] = value.strip()
    return headers


def wrap(path, name, version):
    with zipfile.ZipFile(path) as jar:
        entries = {n: jar.read(n) for n in jar.namelist()}
    packages = sorted({os.path.dirname(n).replace('/', '.') for n in entries
                       if n.endswith('.class') and '/' in n and not n.startswith('META-INF')})
    lines = ['Manifest-Version: 1.0', 'Bundle-ManifestVersion: 2', 'Bundle-SymbolicName: ' + name,
             'Bundle-Version: ' + version,
             'Export-Package: ' + ','.join('%s;version="%s"' % (p, version) for p in packages),
             'DynamicImport-Package: *']
    folded = []
    for line in lines:
        folded.append(line[:70])
        folded.extend(' ' + line[i:i + 69] for i in range(70, len(line), 69))
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as jar:
        jar.writestr('META-INF/MANIFEST.MF', '\r\n'.join(folded) + '\r\n')
        for n, data in entries.items():
            if n.upper() != 'META-INF/MANIFEST.MF' and not n.upper().endswith(('.SF', '.RSA', '.DSA')):
                jar.writestr(n, data)


for path in glob.glob(os.path.join(PLUGINS, '*.jar')):
    base = os.path.basename(path)
    if base.startswith(DROP):
        os.remove(path)
        continue
    for prefix, (name, version) in WRAP.items():
        if base.startswith(prefix):
            wrap(path, name, version)

shutil.copy(os.path.join(ROOT, 'com.telralix.clm.ide.eclipse/target/com.telralix.clm.ide.eclipse-1.0.1.jar'), PLUGINS)
shutil.copy(os.path.join(ROOT, 'stubs/m2e/target/m2e-1.0.1.jar'), PLUGINS)

bundles = []
for path in sorted(glob.glob(os.path.join(PLUGINS, '*.jar'))):
    name = manifest(path).get('Bundle-SymbolicName', '').split(';')[0].strip()
    if name and name not in ('org.eclipse.osgi', 'org.eclipse.equinox.launcher'):
        bundles.append('reference:file:' + os.path.abspath(path) + START.get(name, ''))
os.makedirs(os.path.join(OUT, 'configuration'), exist_ok=True)
with open(os.path.join(OUT, 'configuration', 'config.ini'), 'w') as config:
    config.write('osgi.bundles=' + ','.join(bundles) + '\n')
    config.write('osgi.bundles.defaultStartLevel=4\n')
    config.write('eclipse.application=org.eclipse.ui.ide.workbench\n')
