#!/bin/bash
# Run by Maven in generate-sources, in target/: unpacks the AARs that maven-dependency-plugin copied
# to target/aars into target/classes, then builds the R classes and target/resources.ap_ with aapt.
# Usage: unpack-aars.sh <project dir> <framework-res.apk>
set -e
base=$1; framework=$2
rm -rf aar gen; mkdir -p aar gen classes
S=''; P=''
[ -d "$base/src/main/res" ] && S="-S $base/src/main/res"
for f in aars/*.aar; do
  n=aar/$(basename "$f" .aar); mkdir -p "$n"; unzip -qo "$f" -d "$n"
  for j in "$n"/classes.jar "$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d classes -x META-INF/MANIFEST.MF
  done
  # Debian's aapt reads neither <id name=...> nor the API 31 attribute android:lStar.
  v=$n/res/values/values.xml
  [ -f "$v" ] && sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' "$v"
  [ -d "$n/res" ] && S="$S -S $n/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -J gen -F resources.ap_ --extra-packages "${P#:}" $S
javac -nowarn -d classes $(find gen -name R.java)
