// Run by the reactor root (gmavenplus) before the app module resolves anything. Writes target/android/:
// resources.ap_ and R.txt (aapt), r/ (library R classes), test-config/ (Robolectric's test_config.properties).
import org.apache.maven.RepositoryUtils
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.collection.DependencyCollectionException
import org.eclipse.aether.resolution.ArtifactRequest
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

def top = project.basedir
def out = new File(top, 'target/android')
def app = session.projects.find { it.artifactId == 'livetv' }
def rs = session.repositorySession
def sys = session.container.lookup(RepositorySystem)
def repos = app.remoteProjectRepositories

// 1. Maven puts no AAR on a class path: write each AAR's classes.jar (+ libs/*.jar) as <a>-<v>.jar beside it
//    in the local repository, where Maven then finds it as an installed jar.
def types = rs.artifactTypeRegistry
def graph = {
    def request = new CollectRequest(app.dependencies.collect { RepositoryUtils.toDependency(it, types) },
            app.dependencyManagement.dependencies.collect { RepositoryUtils.toDependency(it, types) }, repos)
    def all = [] as Set, todo = []
    try { todo << sys.collectDependencies(rs, request).root } catch (DependencyCollectionException e) { todo << e.result.root; log.warn(e.message) }
    while (todo) { def n = todo.pop(); if (all.add(n)) todo.addAll(n.children) }
    all.findAll { it.artifact }
}
// Dependencies typed aar (multiplatform roots name their -android artifact so) stay off class paths:
// the app gets each as a jar dependency of its own, at the highest version met; compile scope unless only
// tests reach it (Gradle's POMs say runtime for what its module metadata gives at compile time, e.g. foundation-layout).
def declared = app.dependencies.collect { "$it.groupId:$it.artifactId" } as Set
def exclusions = app.dependencies*.exclusions.flatten()      // the pom's exclusions hold for these too
graph().groupBy { "$it.artifact.groupId:$it.artifact.artifactId" }.each { ga, ns ->
    def typed = ns.findAll { it.artifact.extension == 'aar' }
    if (!typed || ga in declared) return
    def d = new org.apache.maven.model.Dependency(groupId: ns[0].artifact.groupId, artifactId: ns[0].artifact.artifactId)
    d.version = ns*.artifact*.version.max { new ComparableVersion(it) }
    d.exclusions = exclusions*.clone()
    d.scope = typed.every { it.dependency.scope == 'test' } ? 'test' : 'compile'
    app.dependencies << d
}

def fetch = { a, ext ->
    sys.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(a.groupId, a.artifactId, '', ext, a.version), repos, null)).artifact.file
}
def aars = [:]                       // groupId:artifactId -> .aar file of the highest version met
def done = [] as Set
for (node in graph()) {
    def a = node.artifact
    if (!done.add("$a.groupId:$a.artifactId:$a.version")) continue
    if (!(fetch(a, 'pom').text =~ /<packaging>\s*aar\s*<\/packaging>/)) continue
    File aar = fetch(a, 'aar')
    def key = "$a.groupId:$a.artifactId"
    if (!aars[key] || new ComparableVersion(a.version) > new ComparableVersion(aars[key].parentFile.name)) aars[key] = aar
    def jar = new File(aar.parentFile, "$a.artifactId-${a.version}.jar")
    if (jar.exists()) continue
    def tmp = new File(jar.path + '.tmp')
    def names = [] as Set
    new ZipOutputStream(tmp.newOutputStream()).withCloseable { zout ->
        new ZipFile(aar).withCloseable { z ->
            z.entries().findAll { it.name == 'classes.jar' || it.name ==~ /libs\/[^\/]+\.jar/ }.each { inner ->
                def zin = new ZipInputStream(z.getInputStream(inner))
                for (def e = zin.nextEntry; e != null; e = zin.nextEntry) {
                    if (e.directory || !names.add(e.name)) continue
                    zout.putNextEntry(new ZipEntry(e.name)); zout << zin; zout.closeEntry()
                }
            }
        }
        if (names.empty) { zout.putNextEntry(new ZipEntry('META-INF/')); zout.closeEntry() }
    }
    tmp.renameTo(jar)
}
log.info("AARs bridged: ${aars.size()}")

// 2. Unpack res/, AndroidManifest.xml and R.txt of each AAR that has resources, in terms aapt 10 (API 29) reads.
out.deleteDir()
def libs = []                        // [dir, package]
aars.each { key, aar ->
    def dir = new File(out, 'aar/' + key.replace(':', '_'))
    new ZipFile(aar).withCloseable { z ->
        z.entries().findAll { !it.directory && (it.name.startsWith('res/') || it.name in ['AndroidManifest.xml', 'R.txt']) }.each { e ->
            def f = new File(dir, e.name); f.parentFile.mkdirs(); f.bytes = z.getInputStream(e).bytes
        }
    }
    def rtxt = new File(dir, 'R.txt')
    if (rtxt.exists() && rtxt.length() > 0) libs << [dir, (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]]
}
def xmls = { libs.findAll { new File(it[0], 'res').exists() }.collectMany { lib ->
    def files = []; new File(lib[0], 'res').eachFileRecurse { if (it.name.endsWith('.xml')) files << it }; files } }
xmls().each { f -> f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>') }

def gen = new File(out, 'aapt'); gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$top/src/main/AndroidManifest.xml", '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', "$top/src/main/res"] + libs.findAll { new File(it[0], 'res').exists() }.collectMany { ['-S', "${it[0]}/res"] } +
          ['-F', "$out/resources.ap_", '-J', "$gen", '--output-text-symbols', "$out"]
def dropped = [] as Set
for (int i = 0; ; i++) {
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def text = p.inputStream.text
    if (p.waitFor() == 0) break
    // Framework attrs newer than API 29 (android:lStar, ...): drop the items and attributes that name them.
    def unknown = ((text =~ /attr(?:ibute)? '?android:(\w+)/).collect { it[1] } + (text =~ /attribute '(\w+)' in package 'android'/).collect { it[1] }) as Set
    unknown.removeAll(dropped)
    if (!unknown || i > 20) throw new RuntimeException("aapt failed:\n$text")
    dropped.addAll(unknown)
    def names = unknown.join('|')
    xmls().each { f ->
        def s = f.text
        def t = s.replaceAll(/(?s)<item name="android:($names)"[^>]*>.*?<\/item>/, '')
                 .replaceAll(/<attr name="android:($names)"\s*\/>/, '')
                 .replaceAll(/\s+android:($names)="[^"]*"/, '')
        if (t != s) f.text = t
    }
}
log.info("aapt: resources.ap_ written; framework attrs dropped: $dropped")

// 3. The committed R classes keep their ids: aapt's must match.
def ids = [:]                        // "type name" -> R.txt line
new File(out, 'R.txt').eachLine { l -> def w = l.split(' ', 4); ids["${w[1]} ${w[2]}"] = w }
["com/cylevex/livetv/R.java", "com/google/android/play/corecommon/R.java"].each { path ->
    def type = null
    new File(top, "src/main/java/$path").eachLine { l ->
        def c = l =~ /class (\w+)/; if (c) type = c[0][1]
        def m = l =~ /int (\w+) = (0x\w+);/
        if (m && ids["$type ${m[0][1]}"]?.getAt(3) != m[0][2])
            throw new RuntimeException("$path: $type ${m[0][1]} = ${m[0][2]}, aapt gave ${ids["$type ${m[0][1]}"]?.getAt(3)}")
    }
}

// 4. Library R classes, from each AAR's R.txt with aapt's ids.
libs.groupBy { it[1] }.each { pkg, group ->
    def byType = new TreeMap<String, Set<String>>()
    group.each { lib -> new File(lib[0], 'R.txt').eachLine { l ->
        def w = l.split(' ', 4)
        if (ids["${w[1]} ${w[2]}"]) byType.computeIfAbsent(w[1]) { new TreeSet() } << w[2]
    } }
    def src = new StringBuilder("package $pkg;\n\npublic final class R {\n")
    byType.each { type, names ->
        src << "  public static final class $type {\n"
        names.each { n ->
            def w = ids["$type $n"]
            src << (w[0] == 'int[]' ? "    public static final int[] $n = ${w[3]};\n" : "    public static final int $n = ${w[3]};\n")
        }
        src << "  }\n"
    }
    def f = new File(out, "r/${pkg.replace('.', '/')}/R.java"); f.parentFile.mkdirs(); f.text = src << "}\n"
}

// 5. Where Robolectric finds the manifest and the resources.
def cfg = new File(out, 'test-config/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=$top/src/main/AndroidManifest.xml\nandroid_resource_apk=$out/resources.ap_\n" +
        "android_custom_package=com.cylevex.livetv\n"
log.info("Library R classes: ${libs*.getAt(1).unique().size()}")
