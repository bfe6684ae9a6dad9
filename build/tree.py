#!/usr/bin/env python3
"""Tools over the first commit's sources.

  build/tree.py count     compiles ALL first-commit files (left-out ones too, profile whole-tree) and
                          prints the compile errors per area of ../shared/gaps/areas.txt
  build/tree.py bring-in  finds the files that compile: starts from every file, leaves out each file
                          with an error and compiles again until the build is clean, then writes the
                          left-out list into pom.xml
"""
import collections, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
POM = os.path.join(ROOT, "pom.xml")
AREAS = os.path.join(ROOT, "..", "shared", "gaps", "areas.txt")
BEGIN, END = "<!-- BEGIN LEFT OUT -->", "<!-- END LEFT OUT -->"
# javac: /path/target/app-java/a/B.java:[12,8] msg   kotlin: e: file:///path/target/app-java/a/B.kt:12:8 msg
ERROR = re.compile(r"^\[ERROR\] (?:e: )?(?:file://)?\S*?/target/(?:app|whole-tree)-java/(\S+?\.(?:java|kt))[:\[]")


def mvn(*args):
    cmd = ["mvn", "-B", "-o", "-q", *args]
    out = subprocess.run(cmd, cwd=ROOT, capture_output=True, text=True)
    return out.returncode, out.stdout + out.stderr


def errors(log):
    found = collections.Counter()
    for line in log.splitlines():
        m = ERROR.match(line)
        if m:
            found[m.group(1)] += 1
    return found


def first_commit_files():
    base = os.path.join(ROOT, "src", "main", "java")
    return sorted(os.path.relpath(os.path.join(d, f), base)
                  for d, _, fs in os.walk(base) for f in fs if f.endswith((".java", ".kt")))


def write_left_out(paths):
    pom = open(POM).read()
    start, end = pom.index(BEGIN) + len(BEGIN), pom.index(END)
    indent = "\n" + " " * 20
    body = "".join(f"{indent}<exclude>{p}</exclude>" for p in sorted(paths))
    open(POM, "w").write(pom[:start] + body + indent + pom[end:])


def bring_in():
    own = set(first_commit_files())
    left_out = set()
    while True:
        write_left_out(left_out)
        code, log = mvn("clean", "compile")
        bad = errors(log)
        if code == 0:
            break
        new = {f for f in bad if f in own} - left_out
        if not new:
            sys.exit("build fails outside the first commit's files:\n" + log[-4000:])
        left_out |= new
        print(f"left out {len(left_out)} of {len(own)}", flush=True)
    print(f"in the build: {len(own) - len(left_out)} of {len(own)} files")


def count():
    code, log = mvn("-Pwhole-tree", "clean", "compile")
    bad = errors(log)
    kotlin_failed = any(f.endswith(".kt") for f in bad)
    if kotlin_failed:  # the Kotlin errors stop the build before javac: count javac's on their own
        _, log2 = mvn("-Pwhole-tree,no-kotlin", "compile")
        bad.update(errors(log2))
    area, areas = None, {}
    for line in open(AREAS):
        if line.startswith("## "):
            area = line[3:].split(" (")[0].strip()
        elif line.startswith("src/main/java/") and area:
            areas[line.strip()[len("src/main/java/"):]] = area
    per_area = collections.defaultdict(lambda: [0, 0, 0])
    for f in first_commit_files():
        a = per_area[areas.get(f, "other")]
        a[0] += 1
        if bad[f]:
            a[1] += 1
            a[2] += bad[f]
    print(f"{'area':<10} {'files':>6} {'with errors':>12} {'errors':>8}")
    for name, (n, nbad, nerr) in per_area.items():
        print(f"{name:<10} {n:>6} {nbad:>12} {nerr:>8}")
    total = [sum(v[i] for v in per_area.values()) for i in range(3)]
    print(f"{'all':<10} {total[0]:>6} {total[1]:>12} {total[2]:>8}")
    if kotlin_failed:
        print("(Kotlin did not compile: Java errors were counted without the Kotlin classes)")


if __name__ == "__main__":
    {"count": count, "bring-in": bring_in}[sys.argv[1] if len(sys.argv) > 1 else "count"]()
