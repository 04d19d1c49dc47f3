#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs Maven resolved, puts their classes on the class
# path, and runs Debian's aapt over the app's and the AARs' resources to make R and the resource
# apk that Robolectric loads.
set -euo pipefail
T="$1"; B="$(cd "$T/.." && pwd)"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()
unpack() { # $1 aar, $2 classes dir
  local d="$T/aars/$(basename "$1" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
  return 0
}
IFS=: read -ra main < <(cat "$T/aar-main.txt"; echo)
IFS=: read -ra all < <(cat "$T/aar-test.txt"; echo)
for a in "${main[@]}"; do [ -n "$a" ] && unpack "$a" "$T/classes"; done
for a in "${all[@]}"; do
  [ -n "$a" ] || continue
  case ":$(cat "$T/aar-main.txt"):" in *":$a:"*) ;; *) unpack "$a" "$T/test-classes";; esac
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-crunch -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${res[@]}" -A "$B/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/rawfooddiet.apk"
