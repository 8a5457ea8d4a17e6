#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the .aar files
# to target/aar-files/{main,test}. It
#  0. copies src/main/java, less the excluded files, to target/src
#  1. unzips each AAR to target/aar/<group.artifact-version>/ (test AARs: target/aar-test/)
#  2. puts every AAR's classes.jar (and libs/*.jar) into target/classes (test AARs: target/test-classes)
#  3. aapt2-compiles every AAR's res/ and the app's src/main/res
#  4. aapt2-links them (app last, as overlays) against the API-29 framework-res.apk into
#     target/android/resources.ap_, writes the app's R.java and R.txt
#  5. writes an R.java for every library package from its own R.txt (tools/LibraryR.java)
#  6. javac's all R classes into target/classes
#  7. writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
: "${BASEDIR:?}" "${BUILD_DIR:?}" "${APP_PACKAGE:?}"
AAPT2=${AAPT2:-aapt2}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
OUT=$BUILD_DIR/android
CLASSES=$BUILD_DIR/classes
TEST_CLASSES=$BUILD_DIR/test-classes

rm -rf "$OUT" "$BUILD_DIR/aar" "$BUILD_DIR/aar-test" "$BUILD_DIR/src"

# sources to compile: src/main/java less the files on pom.xml's exclude list (compile.excludes, paths below the app package)
mkdir -p "$BUILD_DIR/src"
cp -r "$BASEDIR/src/main/java/." "$BUILD_DIR/src/"
for f in ${COMPILE_EXCLUDES:-}; do rm -f "$BUILD_DIR/src/${APP_PACKAGE//.//}/$f"; done
mkdir -p "$OUT/compiled" "$OUT/gen" "$CLASSES" "$TEST_CLASSES/com/android/tools"

# copy-dependencies never deletes, so drop its output once used: a changed version must not leave the old .aar behind
trap 'rm -rf "$BUILD_DIR/aar-files"' EXIT

# .aar files copied by maven-dependency-plugin (copy-dependencies, prependGroupId) -> one dir each
for kind in main test; do
  dest=$BUILD_DIR/aar; [ $kind = test ] && dest=$BUILD_DIR/aar-test
  mkdir -p "$dest"
  for f in "$BUILD_DIR"/aar-files/$kind/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar)
    unzip -qo "$f" -d "$dest/$n"
  done
done

unzip_classes() { # $1 = jar, $2 = destination directory
  unzip -qo "$1" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]
}

overlays=()
packages=()
assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets+=(-A "$BASEDIR/src/main/assets")
for dir in "$BUILD_DIR"/aar/*/; do
  dir=${dir%/}
  [ -f "$dir/classes.jar" ] && unzip_classes "$dir/classes.jar" "$CLASSES"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip_classes "$j" "$CLASSES"; done
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    name=$(basename "$dir")
    "$AAPT2" compile --dir "$dir/res" -o "$OUT/compiled/$name.zip"
    overlays+=("$OUT/compiled/$name.zip")
  fi
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  # a library's code references <its package>.R whenever its R.txt is not empty
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg=$dir/R.txt")
  fi
done
for dir in "$BUILD_DIR"/aar-test/*/; do
  [ -f "$dir/classes.jar" ] && unzip_classes "$dir/classes.jar" "$TEST_CLASSES"
done

"$AAPT2" compile --dir "$RES" -o "$OUT/compiled/app.zip"

link_args=(link -I "$FRAMEWORK_RES" --manifest "$MANIFEST" -o "$OUT/resources.ap_"
  --java "$OUT/gen" --output-text-symbols "$OUT/R.txt" --auto-add-overlay)
for o in "${overlays[@]}"; do link_args+=(-R "$o"); done
link_args+=(-R "$OUT/compiled/app.zip" "${assets[@]}")
"$AAPT2" "${link_args[@]}"

# R for each library package: only its own R.txt symbols, with the final ids
# (aapt2's --extra-packages would do it too, but copies all ~10k symbols into every package: 5x slower javac)
java "$BASEDIR/tools/LibraryR.java" "$OUT/R.txt" "$OUT/gen" "${packages[@]}"

find "$OUT/gen" -name R.java > "$OUT/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$CLASSES" @"$OUT/r-sources.txt" 2>&1 | grep -v 'warning: \[options\]' || true
[ -f "$CLASSES/${APP_PACKAGE//.//}/R.class" ] || { echo "R classes were not compiled" >&2; exit 1; }

cp "$MANIFEST" "$OUT/AndroidManifest.xml"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res: ${#overlays[@]} AAR res dirs linked, R for $APP_PACKAGE + ${#packages[@]} library packages"
