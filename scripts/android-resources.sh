#!/usr/bin/env bash
# Puts the classes of the AAR dependencies (copied to target/aar by Maven) where the compilers and
# Robolectric see them, and links the app's and the libraries' resources with aapt2 into R.java
# and the resource package target/app.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar/x $t/flat $t/lstar
mkdir -p $t/aar/x $t/flat $t/lstar/res/values $t/classes $t/test-classes $t/generated-sources/r
packages=()
for aar in $t/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/x/$name
    classes=$t/test-classes
    [ -e $t/aar/main/$name.aar ] && classes=$t/classes
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d $classes
    done
    if [ $classes = $t/classes ]; then
        [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && aapt2 compile --dir "$dir/res" -o $t/flat/$name.zip
        [ -s "$dir/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

# Debian's framework-res predates android:lStar (API 31), which androidx.core declares: a one-attribute
# "android" package with the id that SDK 35 gives it fills the gap.
cat > $t/lstar/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $t/lstar/res/values/lstar.xml <<'XML'
<resources>
    <public type="attr" name="lStar" id="0x01010647"/>
    <attr name="lStar" format="float"/>
</resources>
XML
aapt2 compile --dir $t/lstar/res -o $t/lstar/res.zip
aapt2 link -I $framework --manifest $t/lstar/AndroidManifest.xml \
    -o $t/lstar/lstar.apk $t/lstar/res.zip

aapt2 compile --dir src/main/res -o $t/app-res.zip
aapt2 link -I $framework -I $t/lstar/lstar.apk --manifest src/main/AndroidManifest.xml \
    --java $t/generated-sources/r --custom-package com.drasalin.q357.quickplumber \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --auto-add-overlay \
    -o $t/app.ap_ $t/flat/*.zip -R $t/app-res.zip
