#!/usr/bin/env python3
"""Expands tools/deps.txt into the flat, locked dependency list of pom.xml.

Plain Maven misreads this graph (Gradle-made POMs name AARs without a type, strict versions
clash as ranges, nearest-wins picks old versions), so the graph is walked here instead:
the highest requested version of each module wins, each POM's dependencyManagement
(Gradle's constraints) raises versions already in the graph, a module is typed aar when its
POM says so or no jar exists. Every entry is written with a *:* exclusion.
POMs are fetched through Maven itself into the local repository. Run from the project root.
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

REPO = os.path.expanduser('~/.m2/repository')
BEGIN, END = '<!-- locked:begin -->', '<!-- locked:end -->'


def vkey(v):
    toks = re.findall(r'\d+|[a-zA-Z]+', v)
    order = {'alpha': -5, 'a': -5, 'beta': -4, 'b': -4, 'milestone': -3, 'm': -3, 'rc': -2, 'cr': -2,
             'snapshot': -1, 'final': 0, 'ga': 0, 'release': 0, 'sp': 1}
    out = []
    for t in toks:
        out.append((1, int(t)) if t.isdigit() else (0, order.get(t.lower(), -6)))
    while out and out[-1] == (0, 0):
        out.pop()
    return out + [(0, 0)]


def pom_path(g, a, v):
    return os.path.join(REPO, g.replace('.', '/'), a, v, f'{a}-{v}.pom')


_tried = set()


def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x)) and x not in _tried]
    _tried.update(gavs)
    if not gavs:
        return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                   f'</exclusion></exclusions></dependency>' for g, a, v in gavs)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, 'pom.xml'), 'w') as f:
            f.write('<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>'
                    f'<version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>')
        subprocess.run(['mvn', '-B', '-q', '-f', os.path.join(d, 'pom.xml'),
                            'org.apache.maven.plugins:maven-dependency-plugin:3.6.1:resolve'],
                           capture_output=True, text=True)
    # A POM that is not served stays absent: model() reports it.


def strip(tag):
    return tag.split('}', 1)[-1]


def child(e, name):
    for c in e:
        if strip(c.tag) == name:
            return c
    return None


def text(e, name, default=None):
    c = child(e, name) if e is not None else None
    return c.text.strip() if c is not None and c.text else default


_cache = {}


def model(g, a, v):
    """(properties, dependencyManagement {g:a: (v, scope, type)}, dependencies, packaging) of a POM."""
    key = (g, a, v)
    if key in _cache:
        return _cache[key]
    fetch([key])
    if not os.path.exists(pom_path(g, a, v)):
        _cache[key] = None
        return None
    root = ET.parse(pom_path(g, a, v)).getroot()
    props, dm, parent = {}, {}, child(root, 'parent')
    if parent is not None:
        pg, pa, pv = text(parent, 'groupId'), text(parent, 'artifactId'), text(parent, 'version')
        pprops, pdm, _, _ = model(pg, pa, pv) or ({}, {}, [], 'pom')
        props.update(pprops)
        dm.update(pdm)
    props.update({'project.groupId': g, 'project.artifactId': a, 'project.version': v,
                  'pom.version': v, 'version': v, 'groupId': g})
    if parent is not None:
        props['project.parent.version'] = text(parent, 'version')
        props['project.parent.groupId'] = text(parent, 'groupId')
    pe = child(root, 'properties')
    if pe is not None:
        for c in pe:
            props[strip(c.tag)] = (c.text or '').strip()

    def interp(s):
        for _ in range(10):
            n = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
            if n == s:
                break
            s = n
        return s

    def deps_of(e):
        out = []
        for d in (e if e is not None else []):
            dg, da = interp(text(d, 'groupId', '')), interp(text(d, 'artifactId', ''))
            ex = child(d, 'exclusions')
            out.append(dict(g=dg, a=da, v=interp(text(d, 'version', '') or ''),
                            scope=interp(text(d, 'scope', '') or ''), type=interp(text(d, 'type', '') or ''),
                            optional=interp(text(d, 'optional', 'false')) == 'true',
                            ex={(text(x, 'groupId'), text(x, 'artifactId')) for x in (ex if ex is not None else [])}))
        return out

    dme = child(root, 'dependencyManagement')
    own_dm = {}
    for d in deps_of(child(dme, 'dependencies') if dme is not None else None):
        if d['scope'] == 'import':
            _, idm, _, _ = model(d['g'], d['a'], clean(d['v'])) or ({}, {}, [], 'pom')
            dm.update(idm)
        else:
            own_dm[(d['g'], d['a'])] = d
    dm.update(own_dm)
    deps = deps_of(child(root, 'dependencies'))
    for d in deps:
        m = dm.get((d['g'], d['a']))
        if not d['v'] and m:
            d['v'] = m['v']
        if not d['scope'] and m:
            d['scope'] = m['scope']
    res = (props, dm, deps, interp(text(root, 'packaging', 'jar')))
    res[1]['__own__'] = own_dm
    _cache[key] = res
    return res


def clean(v):
    v = v.strip()
    if v and v[0] in '[(':
        v = v[1:].split(',')[0].rstrip(')]').strip()
    return v


def main():
    roots = []
    for line in open('tools/deps.txt'):
        line = line.split('#')[0].strip()
        if line:
            scope, coord = line.split()
            p = coord.split(':')
            roots.append((scope, p[0], p[1], p[2], p[3] if len(p) > 3 else '', p[4] if len(p) > 4 else ''))
    chosen, scope_of, extra, missing = {}, {}, {}, set()
    for scope, g, a, v, t, c in roots:
        extra[(g, a)] = (t, c)
    layer = [(g, a, v, s) for s, g, a, v, t, c in roots if s == 'compile']
    later = [(g, a, v, s) for s, g, a, v, t, c in roots if s != 'compile']
    while layer or later:
        if not layer:
            layer, later = later, []
        fetch(sorted({(g, a, v) for g, a, v, s in layer}))
        nxt = []
        for g, a, v, s in layer:
            ga = (g, a)
            if s == 'compile' and scope_of.get(ga, 'compile') != 'compile':
                chosen.pop(ga, None)
            scope_of[ga] = 'compile' if s == 'compile' else scope_of.get(ga, s)
            if ga in chosen and vkey(chosen[ga]) >= vkey(v):
                continue
            if model(g, a, v) is None:
                missing.add((g, a, v))
                continue
            chosen[ga] = v
            for d in model(g, a, v)[2]:
                if d['optional'] or d['scope'] in ('test', 'provided', 'system', 'import') or not d['v']:
                    continue
                nxt.append((d['g'], d['a'], clean(d['v']), s))
        layer = nxt
        if not layer and not later:
            # Gradle constraints: a module's dependencyManagement raises versions already in the graph.
            for (g, a), v in list(chosen.items()):
                for ga, d in model(g, a, v)[1]['__own__'].items():
                    if ga in chosen and d['v'] and vkey(clean(d['v'])) > vkey(chosen[ga]) \
                            and (ga[0], ga[1], clean(d['v'])) not in missing:
                        layer.append((ga[0], ga[1], clean(d['v']), scope_of[ga]))
    entries = []
    for (g, a), v in sorted(chosen.items()):
        pack = model(g, a, v)[3]
        t, c = extra.get((g, a), ('', ''))
        if pack == 'pom' and not t:
            continue
        t = t or ('aar' if pack == 'aar' else 'jar')
        entries.append([g, a, v, t, c, scope_of[(g, a)]])
    write(entries)
    for g, a, v in sorted(missing):
        print(f'not served: {g}:{a}:{v}' + (f' (took {chosen[(g, a)]})' if (g, a) in chosen else ' (LEFT OUT)'),
              file=sys.stderr)
    # A module typed jar whose jar is not served is an AAR.
    for _ in range(5):
        r = subprocess.run(['mvn', '-B', 'dependency:resolve', '-Dsilent=true'], capture_output=True, text=True)
        missing = set(re.findall(r'Could not find artifact ([^:\s]+):([^:\s]+):jar:', r.stdout))
        if r.returncode == 0 or not missing:
            break
        for e in entries:
            if (e[0], e[1]) in missing:
                e[3] = 'aar'
        write(entries)
    print(f'{len(entries)} locked, {sum(e[3] == "aar" for e in entries)} AARs', file=sys.stderr)


def write(entries):
    body = ''.join(
        f'\n    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
        + (f'<type>{t}</type>' if t != 'jar' else '') + (f'<classifier>{c}</classifier>' if c else '')
        + (f'<scope>{s}</scope>' if s != 'compile' else '')
        + '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
        for g, a, v, t, c, s in entries)
    pom = open('pom.xml').read()
    i, j = pom.index(BEGIN) + len(BEGIN), pom.index(END)
    open('pom.xml', 'w').write(pom[:i] + body + '\n    ' + pom[j:])


if __name__ == '__main__':
    main()
