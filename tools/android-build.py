#!/usr/bin/env python3
"""The Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

1. Stages src/main/java and stubs/main/java into target/staged, less the --exclude folders.
2. Unpacks each AAR (target/aars.txt, from dependency:build-classpath) onto the class path:
   its classes.jar and libs/*.jar into target/classes.
3. Makes R with Debian's aapt over the app's and the AARs' resources: R.java for the app's
   package, com.jalnobex.sdk and each AAR's package (from its R.txt, with the merged ids), and
   resources.ap_ with test_config.properties, through which Robolectric finds them.
Usage: android-build.py TARGET_DIR [--exclude=path/under/src/main/java ...]
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
EXTRA_PACKAGES = ['com.jalnobex.sdk']


def stage(target, excludes):
    out = os.path.join(target, 'staged')
    shutil.rmtree(out, ignore_errors=True)
    for src in ('src/main/java', 'stubs/main/java'):
        for dirpath, _, files in os.walk(src):
            for f in files:
                rel = os.path.relpath(os.path.join(dirpath, f), src)
                if src == 'src/main/java' and any(rel == e or rel.startswith(e.rstrip('/') + '/') for e in excludes):
                    continue
                dst = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy2(os.path.join(dirpath, f), dst)


def fix_res(res_dir):
    """aapt2-era library resources made readable by Debian's aapt (API 29 framework)."""
    for path in glob.glob(os.path.join(res_dir, 'values*', '*.xml')):
        s = open(path, encoding='utf-8').read()
        n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        n = re.sub(r'<attr [^>]*name="android:[^"]+"[^>]*>',
                   lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), n)
        n = re.sub(r'<dimen name="([^"]+)">([-0-9.]+)</dimen>', r'<item type="dimen" format="float" name="\1">\2</item>', n)
        n = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', n)
        n = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', n)
        n = re.sub(r'\s*android:lStar="[^"]*"', '', n)
        if n != s:
            open(path, 'w', encoding='utf-8').write(n)
    for path in glob.glob(os.path.join(res_dir, 'color*', '*.xml')):
        s = open(path, encoding='utf-8').read()
        n = re.sub(r'\s*(android|app):lStar="[^"]*"', '', s)
        if n != s:
            open(path, 'w', encoding='utf-8').write(n)


def unpack(target):
    aars = open(os.path.join(target, 'aars.txt')).read().strip()
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    libs = []
    for aar in filter(None, aars.split(os.pathsep)):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(target, 'aars', name)
        stamp = os.path.join(out, '.done')
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for m in z.namelist():
                            if not m.startswith('META-INF/') or m.startswith('META-INF/services/') or m.endswith('.kotlin_module'):
                                z.extract(m, classes)
            if os.path.isdir(os.path.join(out, 'res')):
                fix_res(os.path.join(out, 'res'))
            open(stamp, 'w').close()
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        libs.append((out, package))
    return libs


def make_r(target, libs):
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    symbols = os.path.join(target, 'r-symbols')
    os.makedirs(symbols, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-J', gen,
           '--output-text-symbols', symbols, '-F', os.path.join(target, 'resources.ap_'),
           '--extra-packages', ':'.join(EXTRA_PACKAGES)]
    if os.path.isdir('src/main/res'):
        cmd += ['-S', 'src/main/res']
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    for out, _ in libs:
        if os.path.isdir(os.path.join(out, 'res')):
            cmd += ['-S', os.path.join(out, 'res')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.exit('aapt failed:\n' + r.stderr)
    merged = {}
    for line in open(os.path.join(symbols, 'R.txt')):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        merged[(typ, name)] = (kind, value)
    own = set(EXTRA_PACKAGES) | {re.search(r'package="([^"]+)"', open('src/main/AndroidManifest.xml').read()).group(1)}
    done = set(own)
    for out, package in libs:
        rtxt = os.path.join(out, 'R.txt')
        if package in done or not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        done.add(package)
        types = {}
        for line in open(rtxt):
            parts = line.rstrip('\n').split(' ', 3)
            if len(parts) == 4 and (parts[1], parts[2]) in merged:
                kind, value = merged[(parts[1], parts[2])]
                types.setdefault(parts[1], []).append((kind, parts[2], value))
        body = ''.join(
            f'  public static final class {t} {{\n'
            + ''.join(f'    public static final {k} {n} = {v};\n' for k, n, v in fields) + '  }\n'
            for t, fields in sorted(types.items()))
        path = os.path.join(gen, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, 'w').write(f'package {package};\n\npublic final class R {{\n{body}}}\n')


def test_config(target):
    out = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(out, exist_ok=True)
    package = re.search(r'package="([^"]+)"', open('src/main/AndroidManifest.xml').read()).group(1)
    with open(os.path.join(out, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={os.path.abspath(os.path.join(target, "resources.ap_"))}\n'
                f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
                f'android_custom_package={package}\n')


def main():
    target = sys.argv[1]
    excludes = [a.split('=', 1)[1] for a in sys.argv[2:] if a.startswith('--exclude=')]
    stage(target, excludes)
    libs = unpack(target)
    make_r(target, libs)
    test_config(target)


if __name__ == '__main__':
    main()
