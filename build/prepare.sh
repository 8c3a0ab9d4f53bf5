#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, links the resources with aapt into R.java
# and target/resources.ap_, and writes the source lists the Kotlin and Java compilers read.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-classes $t/aar-test-classes $t/aar-res $t/generated-sources/r
mkdir -p $t/aar-classes $t/aar-test-classes $t/aar-res $t/generated-sources/r

unpack() { # aar, classes folder
  local name; name=$(basename "$1" .aar)
  local dir=$t/aar-res/$name
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; rm -rf "$2/META-INF"; fi
}
for aar in $t/aars/*.aar; do unpack "$aar" $t/aar-classes; done
for aar in $t/aars-test/*.aar; do
  [ -f "$t/aars/$(basename "$aar")" ] || { unpack "$aar" $t/aar-test-classes; rm -rf "$t/aar-res/$(basename "$aar" .aar)"; }
done

res_args=() packages=()
for dir in $t/aar-res/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# Sources
find src/main/java stubs/android $t/generated-sources/r -name '*.kt' -o -name '*.java' | sort > $t/main-sources.txt
grep '\.java$' $t/main-sources.txt > $t/java-sources.txt || true
find src/test/kotlin stubs/backend -name '*.kt' 2>/dev/null | sort > $t/test-sources.txt || true
