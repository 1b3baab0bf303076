#!/usr/bin/env bash
# The build's one resource step (run by Maven in generate-sources):
# unpacks the AARs onto the class path, pins the app's ids from the committed R.java with a
# public.xml, compiles src/main/res with the libraries' res into target/res.apk with Debian's aapt,
# makes the libraries' R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
R_JAVA=src/main/java/com/cyrotix/flixootv/R.java
U=$T/aar; APP=$T/app-res; GEN=$T/generated-sources/aapt; ASSETS=$T/assets
rm -rf "$U" "$APP" "$GEN" "$ASSETS"
mkdir -p "$U" "$GEN" "$ASSETS" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # aar-dir classes-dir
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar); d=$U/$n
    [ -d "$d" ] && continue
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

# aapt v1 lacks the <id name=.../> shorthand
grep -rl '<id name=' "$U"/*/res/values* 2>/dev/null | xargs -r sed -i 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g'

# the app's res, with values/public.xml pinning every resource it defines to R.java's id
cp -r src/main/res "$APP"
mkdir -p "$APP/values"
defined() { # type name -> prints the name res defines for it (dots where R.java has _)
  local re=${2//_/[._]}
  case $1 in
    id) echo "$2" ;;
    color|dimen|string|style)
      grep -rhoE "<$1[^>]*name=\"$re\"" "$APP"/values* 2>/dev/null |
        head -1 | sed 's/.*name="\([^"]*\)"/\1/' || true ;;
    *) ls "$APP"/$1*/"$2".* >/dev/null 2>&1 && echo "$2" || true ;;
  esac
}
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '/static final class/{t=$5} /public static int [A-Za-z_0-9]+ = /{gsub(/;/,"",$6); print t, $4, $6}' "$R_JAVA" |
  while read -r type name id; do
    if [ "$type" = id ]; then echo "  <item type=\"id\" name=\"$name\"/>"; fi
    real=$(defined "$type" "$name")
    if [ -n "$real" ]; then printf '  <public type="%s" name="%s" id="0x%08x"/>\n' "$type" "$real" "$id"; fi
  done
  echo '</resources>'
} > "$APP/values/public.xml"

# the libraries' res, assets and packages
LIBS=(); PKGS=()
for d in "$U"/*/; do
  if [ -d "$d/res" ]; then LIBS+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$ASSETS/"; fi
  if [ -f "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -v '^com.cyrotix.flixootv$' | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S "$APP" "${LIBS[@]}" -A "$ASSETS" \
  -I "$FRAMEWORK" -J "$GEN" -F "$T/res.apk" --extra-packages "$EXTRA"
rm -f "$GEN/com/cyrotix/flixootv/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.cyrotix.flixootv
EOF
