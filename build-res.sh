#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class paths, makes R with aapt and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(); pkgs=()
for scope in compile test; do
  [ -d $T/aar/$scope ] || continue
  for aar in $T/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    x=$T/aar-x/$name
    mkdir -p "$x"
    (cd "$x" && jar xf "$OLDPWD/$aar")
    dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
    [ -f "$x/classes.jar" ] && (cd $dest && jar xf "$OLDPWD/$x/classes.jar")
    [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res+=(-S "$x/res")
    if [ -s "$x/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk "${extra[@]}" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.quadanex.pixbars
EOF
