#!/usr/bin/env bash
# Build step (called by pom.xml in generate-sources): unpacks the AARs, puts their classes in
# target/aar-classes/{main,test}, links the app's and the libraries' resources with Debian's aapt
# into R.java and a resource APK, and copies src/main/java into target/build-src less the files
# listed in excluded-sources.txt.
set -euo pipefail
target=$1
pkg=$2
cd "$(dirname "$0")/.."

for scope in main test; do
  mkdir -p "$target/aars/$scope" "$target/aar-classes/$scope"
  for aar in "$target/aars/files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars/$scope/$(basename "$aar" .aar)"
    [ -d "$dir" ] && continue
    unzip -o -q "$aar" -d "$dir"
    # The test AARs' .kotlin_module files carry Kotlin 2.x metadata that crashes kotlinc 1.7.22; the main
    # ones must stay, or kotlinc can't see the libraries' top-level extensions (viewModels, isVisible, ...).
    skip=(); [ "$scope" = test ] && skip=('META-INF/*.kotlin_module')
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -o -q "$jar" -x "${skip[@]}" 'META-INF/MANIFEST.MF' -d "$target/aar-classes/$scope"
    done
    # aapt v1 rejects format= on android: attributes and <id> tags inside <resources>
    for values in "$dir"/res/values*/values*.xml; do
      [ -e "$values" ] || continue
      sed -i -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
             -e 's/<id name=/<item type="id" name=/g' "$values"
    done
  done
done

res_args=()
packages=com.ixdeZo
for dir in "$target"/aars/main/*/; do
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages="$packages:$p"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
# the libraries' assets too (threetenabp's time-zone data)
for dir in "$target"/aars/main/*/; do if [ -d "$dir/assets" ]; then assets+=(-A "$dir/assets"); fi; done
rm -rf "$target/generated-sources/aapt"
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/aapt" -F "$target/app-resources.ap_"

rm -rf "$target/build-src"
cp -r src/main/java "$target/build-src"
while read -r path _; do
  case "$path" in ''|'#'*) continue ;; esac
  rm -rf "$target/build-src/"$path
done < excluded-sources.txt
