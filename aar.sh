#!/bin/bash
# Called by exec-maven-plugin (generate-sources) after maven-dependency-plugin has copied every AAR
# of the dependency tree (all scopes, transitively) to target/aar/<groupId>.<artifactId>-<version>.aar
#  1. each AAR's classes.jar + libs/*.jar -> target/classes (javac and surefire see them there)
#  2. app res + every AAR's res -> aapt v1 -> R.java for the app and the library packages,
#     and target/resources.ap_ (binary resources APK that Robolectric loads)
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
KEEP_R=" androidx.cardview "                     # R.java kept in src/main/java: don't generate
CLASSES_ONLY='^(android\.support|android\.arch)' # old support libs (for Glide 3): classes only
PUB=src/main/res/values/public.xml
res=() pkgs=()
mkdir -p "$T/classes"
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [[ $p =~ $CLASSES_ONLY ]] || [ ! -d "$d/res" ]; then continue; fi
  res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && [[ $KEEP_R != *" $p "* ]] && pkgs+=("$p")
  # what AAPT2 accepts but aapt v1 does not: <id name=../>, a format= on android: attrs in
  # declare-styleable, and @id/x used in a layout before its @+id/x
  find "$d/res" -name '*.xml' -exec sed -E -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' -e 's/"@id\//"@+id\//g' {} +
done
rm -f "$T/classes/module-info.class" "$T/classes/META-INF/MANIFEST.MF"
aapt=(aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW")
pins=()
if [ -f $PUB ]; then
  # aapt v1 aborts ("First type is not attr!") unless type 0x01 is attr or empty. public.xml pins
  # attr to 0x03, so pin every other type as well: a first pass without public.xml lists them.
  rm -rf "$T/p1" "$T/pins"; mkdir -p "$T/p1" "$T/pins/values"
  cp -r src/main/res "$T/p1/res"; rm "$T/p1/res/values/public.xml"
  "${aapt[@]}" -S "$T/p1/res" "${res[@]}" -J "$T/p1" --output-text-symbols "$T/p1"
  used=" $(grep -o 'id="0x7f[0-9a-f]*' $PUB | cut -c9-10 | sort -u | tr '\n' ' ')"
  { echo '<resources>'; id=2
    awk '$1=="int" && $2!="styleable" && !seen[$2]++ {print $2, $3}' "$T/p1/R.txt" |
    while read -r type name; do
      grep -q "type=\"$type\"" $PUB && continue
      while [[ $used == *" $(printf %02x $id) "* ]]; do id=$((id+1)); done
      printf '  <public type="%s" name="%s" id="0x7f%02x0000"/>\n' "$type" "$name" $id; id=$((id+1))
    done; echo '</resources>'; } > "$T/pins/values/public.xml"
  pins=(-S "$T/pins")
fi
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"${aapt[@]}" -m -S src/main/res "${pins[@]}" "${res[@]}" "${assets[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
