#!/bin/sh
# Run by exec-maven-plugin (generate-sources) in the project directory, after
# maven-dependency-plugin copied every AAR to target/aars/<scope>/<groupId>.<artifactId>-<version>.aar.
set -eu
FW=/usr/share/android-framework-res/framework-res.apk
B=$(pwd)
T=$B/target
X=$T/aars/exploded

# 1. Explode each AAR; its classes.jar goes onto the class path: compile scope into
#    target/classes, test scope (androidx.test from Robolectric) into target/test-classes.
rm -rf "$X"
for scope in compile test; do
  [ -d "$T/aars/$scope" ] || continue
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for aar in "$T/aars/$scope"/*.aar; do
    d=$X/$scope/$(basename "$aar" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    (cd "$dest" && jar xf "$d/classes.jar" && rm -f META-INF/MANIFEST.MF)
  done
done

# 2. Resources: app res first (it wins), then every library's res; one R.java for the app
#    package and one for each library package (read from the AAR manifests).
set -- -S "$B/src/main/res"
pkgs=
for d in "$X"/compile/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then set -- "$@" -S "$d/res"; fi
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
pkgs=$(printf '%s\n' $pkgs | sort -u | paste -s -d : -)
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" "$@" \
  --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo "aapt: R.java for apps.fakelos.com.triplex and $pkgs"
