#!/usr/bin/env python3
"""The build's own step for Android libraries, which Maven can't put on a class path by itself.

  python3 tools/deps.py resolve   walks the POMs of tools/deps.roots and writes tools/deps.txt
  python3 tools/deps.py prepare   fetches tools/deps.txt through Maven, installs each AAR's classes.jar
                                  as aar.<group>:<artifact>, writes the pom local.android:deps that the
                                  project's pom depends on, and runs aapt on the app's and the
                                  libraries' res into target/generated-sources/r and target/res.apk.
"""
import os, re, shutil, subprocess, sys, tempfile, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = os.path.expanduser('~/.m2/repository')
TARGET = os.environ.get('NORVOVIA_TARGET', os.path.join(ROOT, 'target'))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
EXCLUDE_ALL = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'


def path(g, a, v, ext, group_prefix=''):
    return os.path.join(REPO, *(group_prefix + g).split('.'), a, v, f'{a}-{v}.{ext}')


def fetch(coords):
    """Has Maven download each (group, artifact, version, type), no transitive dependencies."""
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>{t}</type>{EXCLUDE_ALL}</dependency>' for g, a, v, t in coords)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, 'pom.xml'), 'w') as f:
            f.write('<project><modelVersion>4.0.0</modelVersion><groupId>local.fetch</groupId>'
                    '<artifactId>fetch</artifactId><version>1</version><packaging>pom</packaging>'
                    f'<dependencies>{deps}</dependencies></project>')
        subprocess.run(['mvn', '-q', '-B', '-f', os.path.join(d, 'pom.xml'), 'dependency:resolve'], check=True)


def version_key(v):
    return [int(p) if p.isdigit() else -1 for p in re.split(r'[.\-]', v)]


def read_pom(g, a, v):
    ns = lambda t: re.sub(r'\{[^}]*\}', '', t)
    tree = ET.parse(path(g, a, v, 'pom')).getroot()
    for e in tree.iter():
        e.tag = ns(e.tag)
    props = {p.tag: (p.text or '').strip() for p in tree.findall('properties/*')}
    props.update({'project.version': v, 'pom.version': v, 'project.groupId': g})
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s or '')
    packaging = (tree.findtext('packaging') or 'jar').strip()
    deps = []
    for d in tree.findall('dependencies/dependency'):
        scope = (d.findtext('scope') or 'compile').strip()
        if scope not in ('compile', 'runtime') or (d.findtext('optional') or '').strip() == 'true':
            continue
        dv = sub(d.findtext('version')).strip('[]')
        deps.append((sub(d.findtext('groupId')), sub(d.findtext('artifactId')), dv.split(',')[0]))
    return packaging, deps


def resolve():
    roots, pins = [], {}
    for line in open(os.path.join(ROOT, 'tools', 'deps.roots')):
        line = line.split('#')[0].split()
        if line and line[0] == 'pin':
            pins[line[1]] = line[2]
        elif line:
            roots.append(tuple(line[0].split(':')))
    pin = lambda g, a, v: pins.get(f'{g}:{a}', pins.get(g, v))
    chosen, edges, packaging = {}, {}, {}
    level = [(g, a, pin(g, a, v)) for g, a, v in roots]
    chosen.update({(g, a): v for g, a, v in level})
    while level:
        fetch([(g, a, v, 'pom') for g, a, v in level if not os.path.exists(path(g, a, v, 'pom'))])
        nxt = []
        for g, a, v in level:
            if chosen.get((g, a)) != v:
                continue
            packaging[(g, a)], deps = read_pom(g, a, v)
            edges[(g, a)] = [(dg, da) for dg, da, _ in deps]
            for dg, da, dv in deps:
                dv = pin(dg, da, dv)
                old = chosen.get((dg, da))
                if old is None or (old != dv and version_key(dv) > version_key(old) and f'{dg}:{da}' not in pins
                                   and dg not in pins):
                    chosen[(dg, da)] = dv
                    nxt.append((dg, da, dv))
        level = nxt
    # dependents before their dependencies, which is the order aapt overlays library res in
    order, seen = [], set()

    def visit(k):
        if k in seen:
            return
        seen.add(k)
        for d in edges.get(k, []):
            visit(d)
        order.append(k)
    for g, a, _ in roots:
        visit((g, a))
    with open(os.path.join(ROOT, 'tools', 'deps.txt'), 'w') as f:
        f.write('# written by `python3 tools/deps.py resolve` from tools/deps.roots; dependents first\n')
        for g, a in reversed(order):
            if packaging[(g, a)] != 'pom':
                kind = 'aar' if packaging[(g, a)] == 'aar' else 'jar'
                f.write(f'{g}:{a}:{chosen[(g, a)]}:{kind}\n')


def patch_res(res):
    """Three rewrites Debian's aapt needs in library res (see README)."""
    for d, _, files in os.walk(res):
        for n in files:
            p = os.path.join(d, n)
            if not n.endswith('.xml'):
                continue
            s = open(p, encoding='utf-8').read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
            t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
            t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            if os.path.basename(d).startswith('layout'):
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)


def prepare():
    deps = [tuple(l.strip().split(':')) for l in open(os.path.join(ROOT, 'tools', 'deps.txt'))
            if l.strip() and not l.startswith('#')]
    missing = [d for d in deps if not os.path.exists(path(*d[:3], d[3]))]
    if missing:
        fetch(missing)
    resdir = os.path.join(TARGET, 'deps', 'res')
    shutil.rmtree(resdir, ignore_errors=True)
    entries, res_dirs, packages = [], [], ['com.vellevik.lib_base', 'vzan.live.chuan_shan_jia']
    for g, a, v, t in deps:
        if t == 'jar':
            entries.append((g, a, v, True))
            continue
        with zipfile.ZipFile(path(g, a, v, 'aar')) as z:
            names = z.namelist()
            if 'classes.jar' in names:
                jar = path(g, a, v, 'jar', 'aar.')
                if not os.path.exists(jar):
                    os.makedirs(os.path.dirname(jar), exist_ok=True)
                    with open(jar, 'wb') as f:
                        f.write(z.read('classes.jar'))
                    with open(path(g, a, v, 'pom', 'aar.'), 'w') as f:
                        f.write(f'<project><modelVersion>4.0.0</modelVersion><groupId>aar.{g}</groupId>'
                                f'<artifactId>{a}</artifactId><version>{v}</version></project>')
                entries.append(('aar.' + g, a, v, False))
            if any(n.startswith('res/') and not n.endswith('/') for n in names):
                out = os.path.join(resdir, f'{g}_{a}')
                for n in names:
                    if n.startswith('res/') and not n.endswith('/'):
                        z.extract(n, out)
                patch_res(os.path.join(out, 'res'))
                res_dirs.append(os.path.join(out, 'res'))
                packages.append(re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1))
    pom = path('local.android', 'deps', '1', 'pom')
    os.makedirs(os.path.dirname(pom), exist_ok=True)
    with open(pom, 'w') as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>local.android</groupId>'
                '<artifactId>deps</artifactId><version>1</version><packaging>pom</packaging><dependencies>')
        for g, a, v, plain in entries:
            f.write(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                    f'{EXCLUDE_ALL if plain else ""}</dependency>')
        f.write('</dependencies></project>')
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src/main/res')]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--extra-packages', ':'.join(dict.fromkeys(packages)),
            '-F', os.path.join(TARGET, 'res.apk')]
    subprocess.run(cmd, check=True)
    conf = os.path.join(TARGET, 'generated-test-resources', 'com', 'android', 'tools')
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={os.path.join(TARGET, "res.apk")}\n')


if __name__ == '__main__':
    {'resolve': resolve, 'prepare': prepare}[sys.argv[1]]()
