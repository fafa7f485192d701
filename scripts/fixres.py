"""Rewrites library resource XML in place so that Debian's aapt (API 29 framework) links it.
Arguments: a file of the framework's attr names, then the res folders to rewrite."""
import os
import re
import sys

framework = set(open(sys.argv[1]).read().split())
roots = sys.argv[2:]


def xml_files():
    for root in roots:
        for folder, _, names in os.walk(root):
            for name in names:
                if name.endswith('.xml'):
                    yield os.path.join(folder, name)


macros = {}
for path in xml_files():
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding='utf-8').read()):
        macros[m.group(1)] = m.group(2).strip()


def expand(value):
    while value.startswith('@macro/'):
        value = macros[value[len('@macro/'):]]
    return value


def known(m):
    return m.group(0) if m.group(1) in framework else ''


def dedupe(styleable):
    seen = set()

    def once(a):
        if a.group(1) in seen:
            return ''
        seen.add(a.group(1))
        return a.group(0)
    return re.sub(r'<attr name="([^"]+)"\s*/>', once, styleable.group(0))


for path in xml_files():
    text = original = open(path, encoding='utf-8').read()
    text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', text)
    text = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', known, text)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', known, text)
    text = re.sub(r'\s+android:(\w+)="[^"]*"', known, text)
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'@macro/\w+', lambda m: expand(m.group(0)), text)
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)
    if text != original:
        open(path, 'w', encoding='utf-8').write(text)
