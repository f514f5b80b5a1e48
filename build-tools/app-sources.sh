#!/usr/bin/env bash
# Lays out the app's sources for the compilers: src/main/java less the files that build-excludes.txt
# keeps out of the build (one path a line, relative to src/main/java, then '#' and the reason), plus the
# stand-ins that name the app's own classes and so are compiled with it (stubs/src/app/java).
# The app's shipped R.java is left out too: it is only the source of the resource ids that aapt2 keeps
# (android-resources.sh), and aapt2 writes the R that is compiled.
# It also writes the app's BuildConfig (what a Gradle build would generate) with the given values.
#   app-sources.sh SRC_DIR EXCLUDES OUT_DIR FLAVOR BUILD_TYPE SERVER_URL APP_STUBS_DIR BUG_REPORT_URL
set -euo pipefail
src=$1; excludes=$2; out=$3; flavor=$4; build_type=$5; server_url=$6; app_stubs=$7; bug_report_url=$8
rm -rf "$out"; mkdir -p "$out"
cp -r "$src"/. "$out"/
[ -d "$app_stubs" ] && cp -r "$app_stubs"/. "$out"/
rm -f "$out/jp/co/evrerio/deepsleep/pokemedi/R.java"
n=0
while read -r path _; do
  case "$path" in ''|'#'*) continue ;; esac
  [ -e "$src/$path" ] || { echo "app-sources: $path in $(basename "$excludes") does not exist" >&2; exit 1; }
  rm -rf "${out:?}/$path"; n=$((n+1))
done < "$excludes"
cat > "$out/jp/co/evrerio/deepsleep/pokemedi/BuildConfig.java" <<JAVA
package jp.co.evrerio.deepsleep.pokemedi;

/** Build settings, written by build-tools/app-sources.sh from app/pom.xml. */
public final class BuildConfig {
  public static final String APPLICATION_ID = "jp.co.evrerio.deepsleep.pokemedi";
  public static final String FLAVOR = "$flavor";
  public static final String BUILD_TYPE = "$build_type";
  public static final boolean DEBUG = "debug".equals(BUILD_TYPE);
  /** The app's server (CommonConsts.SERVER_URL): the server stand-in on this machine. */
  public static final String SERVER_URL = "$server_url";
  /** Where a crash report is sent (MyUncaughtExceptionHandler.postBugReport): the server stand-in. */
  public static final String BUG_REPORT_URL = "$bug_report_url";
}
JAVA
echo "app-sources: $(find "$out" -name '*.java' -o -name '*.kt' | wc -l) source files, $n kept out ($(basename "$excludes"))"
