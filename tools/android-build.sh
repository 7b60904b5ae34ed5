#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs onto the class path, links the
# resources with Debian's aapt2 into target/resources.ap_ and generates R, tells Robolectric where the
# linked resources are, and builds the stand-in JNI libraries of stubs/jni.
# Usage: android-build.sh <target dir> <java.home> <stand-in server address>
set -euo pipefail
target=$1; jhome=$2; standin=$3
base=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars; work=$target/aapt; gen=$target/generated-sources/r
rm -rf "$work" "$gen"; mkdir -p "$work/flat" "$gen" "$target/classes" "$target/test-classes"

# 1. AARs: unpack each, its classes into the matching output folder.
pkgs=()
for scope in compile runtime provided test; do
  [ -d "$aars/$scope" ] || continue
  for aar in "$aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar); dir=$work/aar/$name
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    out=$target/classes; [ "$scope" = test ] && out=$target/test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    if [ "$scope" != test ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
      fi
    fi
  done
done

# 2. The project's own resources, and the ids that the checked-in R.java files fix (a style's dots are underscores there).
res=(); for z in "$work"/flat/*.zip; do [ -e "$z" ] && res+=(-R "$z"); done
if [ -d "$base/src/main/res" ]; then
  aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"; res+=(-R "$work/app.zip")
fi
manifest_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
find "$base/src/main/java" -name R.java -print0 | xargs -0 awk -v p="$manifest_pkg" '
  /static final class/ { t = $0; sub(/.*class /, "", t); sub(/[ {].*/, "", t) }
  /static final int [A-Za-z0-9_]+ *=/ && t != "styleable" {
    s = $0; sub(/.*static final int /, "", s); n = s; sub(/ *=.*/, "", n); v = s; sub(/.*= */, "", v); sub(/;.*/, "", v)
    if (v !~ /^0x/) v = sprintf("0x%08x", v)
    if (t == "style") gsub(/_/, ".", n)
    print p ":" t "/" n " = " v }' | sort -u > "$work/stable-ids.txt"
extra=$(printf '%s\n' "${pkgs[@]}" $(grep -v '^#' "$base/tools/r-packages.txt") | grep -v "^$manifest_pkg\$" | sort -u | paste -sd:)

# 3. Link: resources.ap_ for Robolectric, R.java for the manifest package and the extra packages.
aapt2 link -o "$target/resources.ap_" --manifest "$base/src/main/AndroidManifest.xml" -I "$fw" \
  --auto-add-overlay "${res[@]}" --java "$gen" --extra-packages "$extra" --stable-ids "$work/stable-ids.txt"
mkdir -p "$target/test-config/com/android/tools"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-config/com/android/tools/test_config.properties"

# 4. Stand-in JNI libraries (stubs/jni/<lib>.c -> target/native/lib<lib>.so).
mkdir -p "$target/native"
for c in "$base"/stubs/jni/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/lib$(basename "$c" .c).so" "$c"
done

# 5. The stand-in server's certificate (stubs/standin), for every name of its hosts file, and a trust store with it.
ks=$target/standin
if [ ! -f "$ks/trust.p12" ]; then
  mkdir -p "$ks"
  san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' "$base/stubs/standin/hosts")
  "$jhome/bin/keytool" -genkeypair -keystore "$ks/server.p12" -storetype PKCS12 -storepass standin -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "san=ip:127.0.0.1${san}" >/dev/null 2>&1
  "$jhome/bin/keytool" -exportcert -keystore "$ks/server.p12" -storepass standin -alias server -file "$ks/server.cer" >/dev/null 2>&1
  "$jhome/bin/keytool" -importcert -noprompt -keystore "$ks/trust.p12" -storetype PKCS12 -storepass standin \
    -alias server -file "$ks/server.cer" >/dev/null 2>&1
fi
sed "s/^127\.0\.0\.1 /$standin /" "$base/stubs/standin/hosts" > "$ks/hosts"
