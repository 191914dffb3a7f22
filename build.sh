#!/bin/sh
# Unpacks the aars, makes R and target/app.ap_, compiles R and stubs/, then runs Maven with the arguments.
set -e
cd "$(dirname "$0")"
D=target/deps G=target/gen C=target/classes
rm -rf $D $G; mkdir -p $G $C
mvn -q dependency:copy-dependencies -DoutputDirectory=$D
res= pkgs=
for a in $D/*.aar; do
  d=${a%.aar}; unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $C
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  [ "$p" = androidx.recyclerview ] || pkgs=$pkgs:$p
  [ -d "$d/res" ] || continue
  res="$res -S $d/res"
  find "$d/res" -name values.xml -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  find "$d/res" -path '*/layout*/*' -exec sed -i 's|"@id/|"@+id/|g' {} +
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $G -F target/app.ap_ --extra-packages ${pkgs#:}
javac -nowarn -d $C -cp $C:$(ls $D/android-all-*.jar) $(find $G stubs -name '*.java')
mvn "$@"
