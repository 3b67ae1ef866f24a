// The Android build steps that Maven lacks, run by gmavenplus in the initialize phase:
// AAR classes on every class path, aapt for resources and R, one R class per library package,
// the synthetic-views compiler plugin remapped for the unshaded compiler, Robolectric's config.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

File base = project.basedir
File target = new File(project.build.directory)
String appPackage = project.properties['app.package']
target.mkdirs()

void unzip(File zip, File dir) {
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { ZipEntry e ->
            File out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

// 1. AARs: unpack, put classes.jar on the class path.
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'jar'
handler.language = 'java'
List<File> libs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    File jar = new File(dir, 'classes.jar')
    if (!jar.exists()) new ZipOutputStream(new FileOutputStream(jar)).close()
    a.file = jar
    a.artifactHandler = handler
    libs << dir
}

// 2. Library resources rewritten for aapt v1.
List<File> resDirs = [new File(base, 'src/main/res')]
File assets = new File(target, 'merged-assets')
assets.mkdirs()
libs.each { dir ->
    File res = new File(dir, 'res')
    if (res.directory) {
        File fixed = new File(target, "aar-res/${dir.name}")
        if (!fixed.exists()) {
            fixed.mkdirs()
            res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
                File out = new File(fixed, res.toPath().relativize(f.toPath()).toString())
                out.parentFile.mkdirs()
                if (!f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
                String text = f.getText('UTF-8')
                if (f.parentFile.name.startsWith('values')) {
                    text = text.replaceAll(/<id name="([^"]*)"\s*\/>/, '<item type="id" name="$1"/>')
                    text = text.replaceAll(/(<attr name="android:[^"]*")\s+format="[^"]*"/, '$1')
                    text = text.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/, '<attr $1')
                } else {
                    text = text.replace('"@id/', '"@+id/')
                }
                out.setText(text, 'UTF-8')
            }
        }
        resDirs << fixed
    }
    File libAssets = new File(dir, 'assets')
    if (libAssets.directory) ant.copy(todir: assets) { fileset(dir: libAssets) }
}

// 3. aapt: R.java for the app, the resource table for Robolectric.
File rDir = new File(target, 'generated-sources/r')
File symbols = new File(target, 'r-symbols')
[rDir, symbols].each { it.mkdirs() }
List<String> cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                    '-M', new File(base, 'src/main/AndroidManifest.xml').path,
                    '-I', '/usr/share/android-framework-res/framework-res.apk']
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', assets.path, '-J', rDir.path, '-F', new File(target, 'resources.ap_').path,
        '--output-text-symbols', symbols.path]
Process p = cmd.execute()
p.consumeProcessOutput(System.out, System.err)
if (p.waitFor() != 0) throw new IllegalStateException('aapt failed')

// 4. One R class per library package, with the app's values for the library's names.
Map<String, String> values = [:]
new File(symbols, 'R.txt').eachLine { line ->
    def m = line =~ /^(\S+) (\S+) (\S+) (.*)$/
    if (m) values["${m[0][2]} ${m[0][3]}".toString()] = m[0][4]
}
Map<String, Map<String, Set<String>>> byPackage = [:]
libs.each { dir ->
    File txt = new File(dir, 'R.txt')
    if (!txt.exists() || txt.length() == 0) return
    String pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    if (pkg == appPackage) return
    Map<String, Set<String>> types = byPackage.computeIfAbsent(pkg) { [:] }
    txt.eachLine { line ->
        def m = line =~ /^(\S+) (\S+) (\S+) /
        if (m) types.computeIfAbsent(m[0][2]) { new TreeSet<String>() } << "${m[0][1]} ${m[0][3]}".toString()
    }
}
byPackage.each { pkg, types ->
    StringBuilder sb = new StringBuilder("package $pkg;\n\npublic final class R {\n")
    types.each { type, names ->
        sb << "  public static final class $type {\n"
        names.each { n ->
            def (kind, name) = n.split(' ')
            String v = values["$type $name".toString()]
            if (v == null) return
            sb << "    public static $kind $name = ${v.replace('{ ', '{').replace(' }', '}')};\n"
        }
        sb << "  }\n"
    }
    sb << "}\n"
    File out = new File(rDir, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = sb.toString()
}

// 5. The synthetic-views plugin, remapped from the shaded to the unshaded compiler's names.
File plugin = new File(target, 'android-extensions.jar')
if (!plugin.exists()) {
    String kv = project.properties['kotlin.version']
    File src = new File(session.localRepository.basedir,
            "org/jetbrains/kotlin/kotlin-android-extensions/$kv/kotlin-android-extensions-${kv}.jar")
    Remapper remapper = new Remapper() {
        String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
        }
    }
    new ZipFile(src).withCloseable { z ->
        new ZipOutputStream(new FileOutputStream(plugin)).withCloseable { out ->
            z.entries().each { ZipEntry e ->
                if (e.directory) return
                byte[] bytes = z.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    ClassWriter w = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(w, remapper), 0)
                    bytes = w.toByteArray()
                }
                out.putNextEntry(new ZipEntry(e.name))
                out.write(bytes)
                out.closeEntry()
            }
        }
    }
}

// 6. Robolectric's view of the app.
File config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_merged_assets=${assets.path}
android_resource_apk=${new File(target, 'resources.ap_').path}
android_custom_package=$appPackage
"""
