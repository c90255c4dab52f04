#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the androidx AARs into target/classes and
# compiles the app's resources with theirs into target/resources.ap_ and the R classes.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-res
res=(-S src/main/res)
pkgs=com.gs.webkit:com.fenletix.agreement2
for aar in $t/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  case "$name" in monitor-*) ;; *)
    if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
      rm -rf "$t/aar-res/$name" && mkdir -p "$t/aar-res/$name"
      unzip -qo "$aar" 'res/*' -d "$t/aar-res/$name"
      res+=(-S "$t/aar-res/$name/res")
    fi
    pkg=$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)
    pkgs="$pkgs:$pkg" ;;
  esac
  if unzip -l "$aar" classes.jar > /dev/null 2>&1; then
    unzip -p "$aar" classes.jar > $t/aar-classes.jar
    unzip -qo $t/aar-classes.jar -d $t/classes
  fi
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  --auto-add-overlay --extra-packages "$pkgs" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
