#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AAR dependencies that maven-dependency-plugin copied,
# puts their classes on the class path (target/classes, or target/test-classes for test-only AARs)
# and runs Debian's aapt 1 over src/main/res and every AAR's res: R.java for the app, for each AAR
# package and for the extra packages the code imports, and target/resources.ap_ for Robolectric.
# Usage: aar-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")/.."
target=$1
framework=$2
classes="$target/classes"
gen="$target/generated-sources/r"
work="$target/aar-unpacked"
rm -rf "$work" "$gen"
mkdir -p "$classes" "$target/test-classes" "$gen" "$work"

res_args=()
packages="com.zalmevik.conferencebase:com.zalmevik.hisenseboardapidemo"

unpack() { # AAR file, directory its classes go to
  local aar=$1 out=$2 dir
  dir="$work/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  fi
  echo "$dir"
}

for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir=$(unpack "$aar" "$classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads an older values syntax than the one newer AARs are written in
    for values in "$dir"/res/values*/*.xml; do
      [ -e "$values" ] || continue
      perl -0pi -e 's{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
                    s{<attr name="android:lStar"\s*/>}{}g;
                    s{<attr\b[^>]*>}{ my $t = $&; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t }ge' "$values"
    done
    res_args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages:$package"
  fi
done
for aar in "$target"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$target/aar/$(basename "$aar")" ] && continue
  unpack "$aar" "$target/test-classes" > /dev/null
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$packages" \
  -J "$gen" -F "$target/resources.ap_"

# The kit's and the cloud SDK's R.java are given with fixed ids: they are not generated
rm -f "$gen/com/zalmevik/zalnovia/android/kit/R.java" "$gen/com/bradalor/cloud/sdk/R.java"

# androidx.core reads ColorStateListItem_android_lStar, whose attr (API 31) aapt 1 cannot take
core_r="$gen/androidx/core/R.java"
if [ -f "$core_r" ]; then
  perl -pi -e 's{^(\s*public static final int ColorStateListItem_lStar\s*=\s*(\d+);)}{$1\n        public static final int ColorStateListItem_android_lStar=$2;}' "$core_r"
fi
