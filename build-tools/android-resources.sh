#!/usr/bin/env bash
# Compiles and links Android resources with aapt2 for a Maven build (no Android SDK, no Gradle).
#
#   android-resources.sh AAR_FILES APP_RES APP_MANIFEST OUT_DIR APP_PACKAGE [FIXED_R_DIR]
#
#   AAR_FILES     folder of .aar files (maven-dependency-plugin copy-dependencies, includeTypes=aar)
#   APP_RES       the app's res/ folder
#   APP_MANIFEST  the app's AndroidManifest.xml
#   OUT_DIR       output root (target/android)
#   APP_PACKAGE   the app's R package (android_custom_package for Robolectric)
#   FIXED_R_DIR   optional: folder holding the app's own, shipped R.java with fixed ids, decimal or hex;
#                 their ids are turned into an aapt2 --stable-ids file, the app R is generated with them
#                 and every shipped id is checked against the link result (ALLOW_ID_MISMATCH=1: warn only).
#
# Env: AAPT2 (default aapt2), ANDROID_JAR (default /usr/share/android-framework-res/framework-res.apk),
#      EXTRA_PACKAGES (more R packages with every symbol, colon separated), MIN_SDK (21), TARGET_SDK (29),
#      DROP_RES_FROM_API (31: library res/ folders qualified -vN, N >= this, are left out),
#      DROP_RES_LINES (regex, default android:lStar: matching lines are deleted from library res/ files; empty = off).
#
# Outputs:
#   OUT_DIR/resources.ap_                      linked resources (resources.arsc + compiled xml + manifest)
#   OUT_DIR/gen/                               R.java for the app package and every library package
#   OUT_DIR/R.txt (all symbols, final ids), OUT_DIR/stable-ids.txt, OUT_DIR/emitted-ids.txt
#   OUT_DIR/filtered.txt (what the res/ filter cut), OUT_DIR/R-libs.txt + r-fixups.txt (library R values, lib-symbols.awk)
#   OUT_DIR/test-config/com/android/tools/test_config.properties   (Robolectric binary resources)
set -euo pipefail
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}

AAR_FILES=$1; APP_RES=$2; APP_MANIFEST=$3; OUT=$4; APP_PACKAGE=$5; FIXED_R_DIR=${6:-}
AAPT2=${AAPT2:-aapt2}
ANDROID_JAR=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=${MIN_SDK:-21}
DROP_RES_FROM_API=${DROP_RES_FROM_API:-31}
DROP_RES_LINES=${DROP_RES_LINES-android:lStar}
TARGET_SDK=${TARGET_SDK:-29}

command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install aapt" >&2; exit 1; }
[ -f "$ANDROID_JAR" ] || { echo "$ANDROID_JAR not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT/gen" "$OUT/flat-app"; mkdir -p "$OUT/flat" "$OUT/flat-app" "$OUT/gen" "$OUT/assets" "$OUT/aars"
# the app's assets (src/main/assets beside APP_RES) go into the apk, where Robolectric's AssetManager opens them
rm -rf "$OUT/assets"; mkdir -p "$OUT/assets"; [ -d "$APP_RES/../assets" ] && cp -r "$APP_RES/../assets/." "$OUT/assets/"
AAR_DIR=$OUT/aars

# 0. unpack res/, AndroidManifest.xml, R.txt of every AAR (again only when the .aar or the filter changed);
#    drop what is left from AARs no longer among the dependencies
for d in "$AAR_DIR"/*/; do
  [ -d "$d" ] || continue
  b=$(basename "$d"); [ -f "$AAR_FILES/$b.aar" ] || rm -rf "$d" "$OUT/flat/$b.zip"
done
# 0b. filter each library's res/ so that it links against an older framework-res (API 29 here):
#     - folders qualified -vN with N >= DROP_RES_FROM_API (31) are left out: they name API 31+ framework
#       resources (material 1.6.0 values-v31: @android:color/system_neutral1_1000 ...), and a device/Robolectric
#       below that API would never select them anyway;
#     - lines matching DROP_RES_LINES (android:lStar: core 1.7.0+ adds <attr name="android:lStar"/> to the
#       ColorStateListItem styleable, an API 31 attribute) are deleted from the XML files.
#     What this removes from the link is put back or accounted for in the library R classes (step 5b).
filter_res() {  # filter_res UNPACKED_AAR_DIR   (log in UNPACKED_AAR_DIR/.filtered)
  local d=$1 q v f n
  : > "$d/.filtered"
  [ -d "$d/res" ] || return 0
  for q in "$d"/res/*/; do
    q=${q%/}; v=$(basename "$q" | sed -n 's/^.*-v\([0-9][0-9]*\)$/\1/p')
    if [ -n "$v" ] && [ "$v" -ge "$DROP_RES_FROM_API" ]; then
      echo "$(basename "$d"): left out res/$(basename "$q")/ ($(find "$q" -type f | wc -l) files)" >> "$d/.filtered"
      rm -rf "$q"
    fi
  done
  [ -n "$DROP_RES_LINES" ] || return 0
  for f in $(grep -rlE "$DROP_RES_LINES" "$d/res" 2>/dev/null | sort || true); do   # (AAR res paths have no spaces)
    n=$(grep -cE "$DROP_RES_LINES" "$f")
    sed -i -E "/$DROP_RES_LINES/d" "$f"
    echo "$(basename "$d"): deleted $n line(s) matching $DROP_RES_LINES from ${f#$d/}" >> "$d/.filtered"
  done
}
filter_id="from-api=$DROP_RES_FROM_API lines=$DROP_RES_LINES"
for aar in "$AAR_FILES"/*.aar; do
  [ -e "$aar" ] || continue
  b=$(basename "$aar" .aar); d="$AAR_DIR/$b"
  # keyed on the AAR's checksum (copy-dependencies gives the copies a new mtime on every build) and the filter
  stamp="$(cksum < "$aar") $filter_id"
  [ -d "$d" ] && [ "$(cat "$d/.stamp" 2>/dev/null)" = "$stamp" ] && continue
  rm -rf "$d" "$OUT/flat/$b.zip"; mkdir -p "$d"
  unzip -qq -o "$aar" 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  filter_res "$d"
  echo "$stamp" > "$d/.stamp"
done
cat "$AAR_DIR"/*/.filtered > "$OUT/filtered.txt" 2>/dev/null || true
[ -s "$OUT/filtered.txt" ] && sed 's/^/android-resources: /' "$OUT/filtered.txt"

# 1. compile every AAR's res/ (in parallel; kept between builds while the unpacked folder is unchanged)
libs=()
for d in "$AAR_DIR"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  libs+=("$(basename "$d")")
done
printf '%s\n' "${libs[@]}" | xargs -P "$(nproc)" -I{} sh -c '
  src="$1/{}/res"; dst="$2/{}.zip"
  if [ ! -f "$dst" ] || [ -n "$(find "$src" -newer "$dst" -print -quit)" ]; then
    "$3" compile --dir "$src" -o "$dst" || { echo "aapt2 compile failed for {}" >&2; exit 255; }
  fi' _ "$AAR_DIR" "$OUT/flat" "$AAPT2"

# 2. compile the app's res/ (always)
"$AAPT2" compile --dir "$APP_RES" -o "$OUT/flat-app/app.zip"

# 3. R package of each library: the package attribute of its AndroidManifest.xml; its symbols: its R.txt
declare -A pkg_rtxt=()
for d in "$AAR_DIR"/*/; do
  m="$d/AndroidManifest.xml"; [ -f "$m" ] && [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] || continue
  pkg_rtxt[$p]="${pkg_rtxt[$p]:-} $d/R.txt"
done

# 4. stable ids from the app's shipped R.java, R.N.java (decimal or hex ints; styleable skipped)
stable=()
if [ -n "$FIXED_R_DIR" ]; then
  # R field names turn '.' (and ':' '-') into '_': take the real names from the app's values XML
  grep -rhoE 'name="[^"]*[.:-][^"]*"' "$APP_RES"/values*/ 2>/dev/null | sed 's/^name="//; s/"$//' \
    | awk '{ m = $0; gsub(/[.:-]/, "_", m); print m, $0 }' > "$OUT/dotted-names.txt" || true
  cat "$FIXED_R_DIR"/R.java $(ls "$FIXED_R_DIR"/R.[0-9]*.java 2>/dev/null) | awk -v pkg="$APP_PACKAGE" -v dotted="$OUT/dotted-names.txt" -v check="$OUT/fixed-ids.txt" '
    BEGIN { while ((getline l < dotted) > 0) { split(l, p, " "); real[p[1]] = p[2] } }
    /^[ \t]*(\/\/|\/\*|\*)/ { next }                      # comments
    /(^|[ \t])class [A-Za-z_]+[ \t]*\{/ { match($0, /class [A-Za-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
    type != "styleable" && type != "R" && /int +[A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ {
      line = $0; sub(/^[^=]*[ \t]int[ \t]+/, "", line); split(line, kv, /[ =;]+/)   # not ".*int +": "tint = 1"
      v = kv[2]; if (v !~ /^0x/) v = sprintf("0x%08x", v + 0)
      n = kv[1]; if (n in real) n = real[n]
      printf "%s:%s/%s = %s\n", pkg, type, n, tolower(v)
      printf "int %s %s %s\n", type, kv[1], tolower(v) > check
    }' > "$OUT/stable-ids.txt"
  stable=(--stable-ids "$OUT/stable-ids.txt")
fi

# 5. link: libraries as overlays in a fixed order, the app last so its values win
overlays=()
for l in "${libs[@]}"; do overlays+=(-R "$OUT/flat/$l.zip"); done
overlays+=(-R "$OUT/flat-app/app.zip")
app_r=(--java "$OUT/gen")          # R of the app package (its shipped ids kept through --stable-ids)
"$AAPT2" link -o "$OUT/resources.ap_" -I "$ANDROID_JAR" --manifest "$APP_MANIFEST" \
  --auto-add-overlay --no-version-vectors --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  --custom-package "$APP_PACKAGE" "${app_r[@]}" \
  --output-text-symbols "$OUT/R.txt" --emit-ids "$OUT/emitted-ids.txt" -A "$OUT/assets" \
  "${stable[@]}" "${overlays[@]}"

# 5b. R.java of each library package: its own symbols (from its R.txt) with the final ids (from the link's
#     R.txt), the way the Android Gradle plugin does it. EXTRA_PACKAGES get every symbol.
gen_r() {  # gen_r PACKAGE FULL_R_TXT SYMBOL_R_TXT...
  local p=$1 full=$2; shift 2
  local dir="$OUT/gen/${p//.//}"; mkdir -p "$dir"
  cat "$@" | awk -v pkg="$p" -v full="$full" '
    { if ($1 == "int" || $1 == "int[]") want[$2 " " $3] = 1 }
    END {
      while ((getline l < full) > 0) {
        n = split(l, f, " "); key = f[2] " " f[3]
        if (!(key in want)) continue
        t = f[2]
        if (f[1] == "int[]") { v = l; sub(/^[^{]*\{/, "{", v); line = "public static final int[] " f[3] " = " v ";" }
        else line = "public static final int " f[3] " = " f[4] ";"
        if (!(t in body)) types[++nt] = t
        body[t] = body[t] "    " line "\n"
      }
      printf "package %s;\n\n/** Generated from the linked R.txt. */\npublic final class R {\n  private R() {}\n", pkg
      for (i = 1; i <= nt; i++) { t = types[i]; printf "\n  public static final class %s {\n    private %s() {}\n%s  }\n", t, t, body[t] }
      print "}"
    }' > "$dir/R.java"
}
#     The values come from R-libs.txt = the link's R.txt completed for what the res/ filter (step 0b) took out
#     (lib-symbols.awk: framework attributes put back into styleables, fresh never-resolving ids for resources
#     the link lacks); what it did is listed in r-fixups.txt.
awk -v link="$OUT/R.txt" -v report="$OUT/r-fixups.txt" -f "$(dirname "$0")/lib-symbols.awk" \
  $(for d in "$AAR_DIR"/*/; do [ -s "$d/R.txt" ] && echo "$d/R.txt"; done) > "$OUT/R-libs.txt"
for p in "${!pkg_rtxt[@]}"; do gen_r "$p" "$OUT/R-libs.txt" ${pkg_rtxt[$p]}; done
for p in ${EXTRA_PACKAGES//:/ }; do gen_r "$p" "$OUT/R-libs.txt" "$OUT/R-libs.txt"; done

# 6. with a shipped R: check every shipped id made it into the apk
if [ -n "$FIXED_R_DIR" ]; then
  # (compared with R.txt, the symbols the apk really has: --emit-ids also echoes stable ids of unknown names)
  missing=$(sort "$OUT/fixed-ids.txt" | comm -23 - <(grep '^int ' "$OUT/R.txt" | sort) || true)
  if [ -n "$missing" ]; then
    echo "ids of the shipped R that the linked resources do not have (name unknown or id differs):" >&2
    echo "$missing" | head -50 >&2
    [ "${ALLOW_ID_MISMATCH:-0}" = 1 ] || exit 1
  fi
fi

# 7. Robolectric (binary resources mode) finds the resources through this file on the test class path
mkdir -p "$OUT/test-config/com/android/tools"
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(realpath "$APP_MANIFEST")
android_resource_apk=$(realpath "$OUT/resources.ap_")
android_merged_assets=$(realpath "$OUT/assets")
android_custom_package=$APP_PACKAGE
EOF
echo "android-resources: ${#libs[@]} AARs with res/, ${#pkg_rtxt[@]} library R classes, $(wc -l < "$OUT/R.txt") symbols;" \
  "library R fix-ups: $(grep -c '^framework attribute put back' "$OUT/r-fixups.txt") framework attrs put back," \
  "$(grep -c '^not in the link' "$OUT/r-fixups.txt") ids with no entry, $(grep -c '^styleable not in the link' "$OUT/r-fixups.txt") styleables left out (r-fixups.txt)"
