from conans import ConanFile

class App(ConanFile):
    name = "app"
    requires = "zlib/1.2.11", "acme/2.0"
    build_requires = ("cmake/3.20.0",
                      "ninja/1.10.2")

    def requirements(self):
        self.requires("fmt/8.0.1")
        self.requires("boost/1.80.0#4ab4f0ec")  # pinned recipe revision
