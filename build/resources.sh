#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied into target/aar (classes into target/classes) and
# runs Debian's aapt over the project's resources and theirs, generating the R classes and the
# resource tables that Robolectric loads: target/resources.ap_ with the watch program's manifest,
# target/phone-resources.ap_ with the phone program's (same resources, so the same ids).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r"
RES_ARGS=()
PKGS="fr.beldelin.wear.watch.common:fr.beldelin.wear.watch.frameworkwear:fr.beldelin.wear.watch.frameworkmobile"
for aar in "$T"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar-res/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    rm -f "$aar"
done
for dir in "$T"/aar-res/*/; do
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PKGS="$PKGS:$pkg"
    fi
done
mkdir -p src/main/assets
# Both packages take the same resources, so the ids in R hold for both.
AAPT=(aapt package -f --auto-add-overlay --no-version-vectors -S src/main/res "${RES_ARGS[@]}"
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk)
"${AAPT[@]}" -M src/main/AndroidManifest.xml -m -J "$T/generated-sources/r" --extra-packages "$PKGS" \
    -F "$T/resources.ap_"
"${AAPT[@]}" -M src/phone/AndroidManifest.xml -F "$T/phone-resources.ap_"
