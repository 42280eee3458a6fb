#!/usr/bin/env python3
"""Maven-side replacement for the bits of the Android Gradle Plugin this project needs.

Run by exec-maven-plugin in generate-sources (after dependency:copy-dependencies put the AARs
into target/aar-main and target/aar-test).  It
  1. unpacks every AAR; classes.jar + libs/*.jar go into target/classes (main scope) or
     target/test-classes (test-only AARs, e.g. androidx.test:monitor);
  2. copies each AAR's res/ through a filter so Debian's aapt (API 29 framework) accepts it;
  3. runs aapt once: R.java for the app package and every library package, plus resources.ap_;
  4. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.

Usage: aarprep.py <basedir> <framework-res.apk> <app package> <android-all.jar>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, framework, app_pkg, android_all = sys.argv[1:5]
T = os.path.join(base, "target")
MAX_API = 29  # API level of /usr/share/android-framework-res/framework-res.apk

# ---------------------------------------------------------------- framework public symbols
fw_cache = os.path.join(T, "aapt-work", "framework-public.txt")
os.makedirs(os.path.dirname(fw_cache), exist_ok=True)
if not os.path.exists(fw_cache):
    dump = subprocess.run(["aapt", "dump", "resources", framework], stdout=subprocess.PIPE,
                          text=True, check=True).stdout
    pub = sorted(set(re.findall(r"spec resource 0x[0-9a-f]+ android:(\w+/[\w.]+): flags=0x40000000", dump)))
    with open(fw_cache, "w") as f:
        f.write("\n".join(pub))
FW = set(open(fw_cache).read().split())  # e.g. "attr/lStar" is absent -> API > 29


def fw_ok(kind, name):
    return f"{kind}/{name}" in FW


# ---------------------------------------------------------------- unpack AARs
def unpack(scope_dir, classes_out, skip=()):
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, scope_dir, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        if name in skip:
            continue
        dest = os.path.join(T, "aar", name)
        if not os.path.isdir(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
        jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
        for j in jars:
            if os.path.exists(j):
                with zipfile.ZipFile(j) as z:
                    for m in z.namelist():
                        if m.endswith("/") or m.upper().startswith("META-INF/MANIFEST") or m == "module-info.class":
                            continue
                        z.extract(m, classes_out)
        man = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r'package="([^"]+)"', man).group(1)
        libs.append((name, dest, pkg))
    return libs


main_libs = unpack("aar-main", os.path.join(T, "classes"))
test_libs = unpack("aar-test", os.path.join(T, "test-classes"), skip={m[0] for m in main_libs})
all_libs = main_libs + test_libs

# ---------------------------------------------------------------- resource filter
MACROS = {}
for name, dest, pkg in all_libs:
    for f in glob.glob(os.path.join(dest, "res", "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(f, encoding="utf-8").read(), re.S):
            MACROS[m.group(1)] = m.group(2).strip()

report = {}
DROPPED_STYLEABLE = set()


def note(what):
    report[what] = report.get(what, 0) + 1


def too_new(dirname):
    for q in dirname.split("-")[1:]:
        m = re.fullmatch(r"v(\d+)", q)
        if m and int(m.group(1)) > MAX_API:
            return True
    return False


def filter_xml(s, values):
    if not values:
        # aapt1 needs @+id for an id defined later in the same file (aapt2 accepts @id)
        s, n = re.subn(r'"@id/', '"@+id/', s); n and note("@id/ -> @+id/ outside values")
    # aapt2-only syntax -> aapt1
    s, n = re.subn(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s); n and note("<id> -> <item type=id>")
    s, n = re.subn(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s); n and note("<id> -> <item type=id>")
    s, n = re.subn(r'\s*<macro name="[^"]+">.*?</macro>', "", s, flags=re.S); n and note("<macro> dropped (inlined)")
    for _ in range(5):
        s2 = re.sub(r'@(?:[\w.]+:)?macro/([\w.]+)', lambda m: MACROS[m.group(1)], s)
        if s2 == s:
            break
        note("@macro/ reference inlined")
        s = s2

    # android: attributes newer than the framework we compile against
    def xml_attr(m):
        if fw_ok("attr", m.group(1)):
            return m.group(0)
        note(f"dropped xml attribute android:{m.group(1)}")
        return ""
    s = re.sub(r'\s+android:(\w+)="[^"]*"', xml_attr, s)

    def style_item(m):
        if fw_ok("attr", m.group(1)):
            return m.group(0)
        note(f"dropped style item android:{m.group(1)}")
        return ""
    s = re.sub(r'\s*<item name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)', style_item, s, flags=re.S)

    # aapt1: a fraction must be written as <item type="dimen"> (material 1.12 uses <dimen>30%</dimen>)
    s, n = re.subn(r'<dimen name="([^"]+)">\s*([-\d.]+%p?)\s*</dimen>', r'<item name="\1" type="dimen">\2</item>', s); n and note("fraction <dimen> -> <item type=dimen>")
    # <attr format=".." name="android:x"/> inside a styleable re-defines a framework attr for aapt1 (constraintlayout 2.1.4)
    s, n = re.subn(r'<attr format="[^"]*" name="(android:\w+)"\s*/>', r'<attr name="\1"/>', s); n and note("format dropped from android: styleable attr")
    # inside <declare-styleable>: drop framework attrs newer than MAX_API (e.g. android:lStar), remember
    # them so the R.java patch below can put the real (API 35) attr id back into the styleable array;
    # also drop an attr listed twice in one styleable (constraintlayout 2.1.x; aapt1 rejects it)
    def styleable(m):
        sname = re.match(r'<declare-styleable\s+name="([^"]+)"', m.group(0)).group(1)
        seen, out = set(), []
        for part in re.split(r'(<attr\b[^>]*?/>)', m.group(0)):
            nm = re.match(r'<attr\b[^>]*?name="([^"]+)"', part)
            if nm:
                an = nm.group(1)
                if an.startswith("android:") and not fw_ok("attr", an[8:]):
                    note(f"dropped styleable attr {an} (R.java patched)")
                    DROPPED_STYLEABLE.add((sname, an[8:]))
                    continue
                if an in seen:
                    note("duplicate styleable attr dropped")
                    continue
                seen.add(an)
            out.append(part)
        return "".join(out)
    s = re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, s, flags=re.S)
    return s


res_dirs = []
for name, dest, pkg in main_libs:  # test-only AARs (androidx.test) contribute classes only
    src = os.path.join(dest, "res")
    if not os.path.isdir(src):
        continue
    out = os.path.join(T, "aar-res", name)
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    for d in sorted(os.listdir(src)):
        if too_new(d):
            note(f"dropped folder res/{d} (API > {MAX_API})")
            continue
        os.makedirs(os.path.join(out, d))
        for f in os.listdir(os.path.join(src, d)):
            sp, dp = os.path.join(src, d, f), os.path.join(out, d, f)
            if f.endswith(".xml"):
                with open(sp, encoding="utf-8") as fh:
                    txt = fh.read()
                with open(dp, "w", encoding="utf-8") as fh:
                    fh.write(filter_xml(txt, d.startswith("values")))
            else:
                shutil.copyfile(sp, dp)
    res_dirs.append(out)

# highest priority first: app res, then libraries (material before appcompat before core ...)
prio = ["material", "appcompat-1", "appcompat-resources", "fragment", "activity", "core-1"]
res_dirs.sort(key=lambda p: next((i for i, k in enumerate(prio) if os.path.basename(p).startswith(k)), len(prio)))

# ---------------------------------------------------------------- aapt
gen = os.path.join(T, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(base, "src", "main", "res")
assets = os.path.join(base, "src", "main", "assets")
apk = os.path.join(T, "resources.ap_")
# an R class for every library package that has an R.txt (library bytecode references pkg.R$type)
extra = sorted({pkg for _, dest, pkg in main_libs
                if os.path.exists(os.path.join(dest, "R.txt")) and os.path.getsize(os.path.join(dest, "R.txt")) > 0
                and pkg != app_pkg} | {"androidx.databinding.library"})  # R of the data binding stand-in (stubs/)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", manifest, "-I", framework, "-J", gen, "-F", apk,
       "--extra-packages", ":".join(extra)]
if os.path.isdir(app_res):
    cmd += ["-S", app_res]
for d in res_dirs:
    cmd += ["-S", d]
if os.path.isdir(assets):
    cmd += ["-A", assets]
r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
with open(os.path.join(T, "aapt-work", "filter-report.txt"), "w") as f:
    for k, v in sorted(report.items()):
        f.write(f"{v:6d} file(s)  {k}\n")
if r.returncode != 0:
    sys.stderr.write(r.stdout[-20000:])
    sys.exit("aapt failed")

# ---------------------------------------------------------------- R.java patch for dropped styleable attrs
if DROPPED_STYLEABLE:
    jp = subprocess.run(["javap", "-constants", "-cp", android_all, "android.R$attr"], stdout=subprocess.PIPE,
                        text=True, check=True).stdout
    fw_ids = {m.group(1): int(m.group(2)) for m in re.finditer(r"public static final int (\w+) = (-?\d+);", jp)}
    for rjava in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        src = open(rjava, encoding="utf-8").read()
        for sname, attr in sorted(DROPPED_STYLEABLE):
            am = re.search(r"(public static final int\[\] %s = \{)([^}]*)(\};)" % re.escape(sname), src)
            if not am or attr not in fw_ids:
                continue
            ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", am.group(2))]
            new_ids = sorted(ids + [fw_ids[attr]])  # obtainStyledAttributes wants ascending ids
            remap = {i: new_ids.index(v) for i, v in enumerate(ids)}
            src = src[:am.start()] + am.group(1) + "\n            " + ", ".join("0x%08x" % v for v in new_ids) + \
                "\n        " + am.group(3) + src[am.end():]
            src = re.sub(r"(public static final int %s_(\w+) = )(\d+);" % re.escape(sname),
                         lambda m: f"{m.group(1)}{remap[int(m.group(3))]};", src)
            src = src.replace(am.group(1), f"public static final int {sname}_android_{attr} = {new_ids.index(fw_ids[attr])};\n        " + am.group(1), 1)
        open(rjava, "w", encoding="utf-8").write(src)
    note(f"R.java styleables patched: {sorted(DROPPED_STYLEABLE)}")

# ---------------------------------------------------------------- Robolectric config
cfg_dir = os.path.join(T, "test-classes", "com", "android", "tools")
os.makedirs(cfg_dir, exist_ok=True)
with open(os.path.join(cfg_dir, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={manifest}\n")
    f.write(f"android_merged_resources={app_res}\n")
    f.write(f"android_merged_assets={assets}\n")
    f.write(f"android_resource_apk={apk}\n")
    f.write(f"android_custom_package={app_pkg}\n")
with open(os.path.join(T, "aapt-work", "filter-report.txt"), "w") as f:
    for k, v in sorted(report.items()):
        f.write(f"{v:6d} file(s)  {k}\n")
print(f"aarprep: {len(main_libs)} main AARs, {len(test_libs)} test-only AARs, R for {len(extra)} library packages, {apk}")
