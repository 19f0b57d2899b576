#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied every AAR to target/aars/<scope>/<artifactId>-<version>.aar.
#  1. puts each AAR's classes.jar (+ libs/*.jar) on the classpath by extracting it into
#     target/classes (compile/provided/runtime/system scope) or target/test-classes (test scope)
#  2. runs Debian's aapt (v1) once: R.java for the app package, every AAR package and
#     the other packages the code names (common module, face SDK, com.icbcaxa.ebtbroker.axa), plus the binary resource apk target/resources.ap_ (same ids)
#  3. writes com/android/tools/test_config.properties so Robolectric uses that apk
set -euo pipefail
BASE=$1
TARGET=$2
APP_PKG=com.icbc.axa.framework
EXTRA_APP_PKG=com.mivinia.common_module:com.icbc.bas.face:com.icbcaxa.ebtbroker.axa
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/r
MANIFEST=$BASE/src/main/AndroidManifest.xml

mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$GEN"

res_args=(-S "$BASE/src/main/res")
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")
pkgs=$EXTRA_APP_PKG

for scope_dir in "$AARS"/*/; do
  [ -d "$scope_dir" ] || continue
  scope=$(basename "$scope_dir")
  if [ "$scope" = test ]; then dest=$TARGET/test-classes; else dest=$TARGET/classes; fi
  for aarfile in "$scope_dir"*.aar; do
    aar=${aarfile%.aar}                      # unpack next to it: target/aars/<scope>/<name>/
    rm -rf "$aar" && unzip -qo "$aarfile" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    [ "$scope" = test ] && continue   # test-only AARs (androidx.test:monitor...) have no resources we need
    if [ -d "$aar/res" ]; then
      # AGP/aapt2 writes <id name="x"/> in values; aapt v1 only accepts <item type="id" name="x"/>
      find "$aar/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$aar/res")
    fi
    [ -d "$aar/assets" ] && asset_args+=(-A "$aar/assets")
    pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case ":$pkgs:" in *":$pkg:"*) ;; *) [ "$pkg" != "$APP_PKG" ] && pkgs="$pkgs:$pkg" ;; esac
  done
done

# Constant (final) ids on purpose: ButterKnife's @BindView(R.id.x) needs compile-time constants.
# All R classes and resources.ap_ come from this single invocation, so the ids agree.
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" -F "$TARGET/resources.ap_" \
  --custom-package "$APP_PKG" --extra-packages "$pkgs"

props_dir=$TARGET/test-classes/com/android/tools
mkdir -p "$props_dir"
cat > "$props_dir/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
EOF
